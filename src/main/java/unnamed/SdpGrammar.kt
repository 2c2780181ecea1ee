/*
 * Keeps an SDP grammar as JSON text in a Kotlin raw string, returned by one function that parses
 * and caches nothing. Under the single "data" object, each line type letter maps to an array of
 * rules. A rule holds a "regex" whose capture groups fill its "params" in order, an optional
 * "type" of Int or Long on a param, and a "key", an "arrayKey" or neither. The "s" and "i" rules
 * have only a key and no regex. The generic rtcp-fb regex carries the lookahead (?!trr-int), so a
 * trr-int line matches only the trr-int rule before it.
 */
package unnamed

/**
 * The SDP grammar the parser in sdp.SdpUtils reads: for each line type letter, the rules applied
 * to each line of that type. The names of the captures are the fields of the media.SessionDescription
 * and app.sdp.MediaObject records they fill.
 */
object SdpGrammar {
  /**
   * A raw string keeps its backslashes as written, so each doubled one is a JSON escape: the JSON
   * value "^(\\d*)$" reads as the regex ^(\d*)$. As an example, for the attribute text "rtpmap:111
   * opus/48000/2" the rtpmap regex captures 111, opus, 48000 and 2, which go to payloadType (Int),
   * encodingName, clockRate (Int) and channels (Int). The ssrc id is typed Long because SSRC
   * values run up to 4294967295, beyond Int's range. The newlines after the opening and before the
   * closing quotes are whitespace outside the JSON value and do not change it.
   */
  fun json(): String = """
{"data": {
    "v": [
      {"regex": "^(\\d*)$", "params": [{"name": "version", "type": "Int"}]}
    ],
    "o": [
      {"key": "origin", "regex": "^(\\S*) (\\d*) (\\d*) (\\S*) IP(\\d) (\\S*)$", "params": [{"name": "username"}, {"name": "sessionId"}, {"name": "sessionVersion"}, {"name": "netType"}, {"name": "ipVersion", "type": "Int"}, {"name": "address"}]}
    ],
    "s": [
      {"key": "name"}
    ],
    "i": [
      {"key": "description"}
    ],
    "c": [
      {"key": "connection", "regex": "^IN IP(\\d) (\\S*)$", "params": [{"name": "version", "type": "Int"}, {"name": "ip"}]}
    ],
    "b": [
      {"arrayKey": "bandwidth", "regex": "^(TIAS|AS|CT|RR|RS):(\\d*)$", "params": [{"name": "type"}, {"name": "limit", "type": "Int"}]}
    ],
    "t": [
      {"key": "timing", "regex": "^(\\d*) (\\d*)$", "params": [{"name": "start", "type": "Int"}, {"name": "stop", "type": "Int"}]}
    ],
    "m": [
      {"regex": "^(\\w*) (\\d*) ([\\w/]*)(?: (.*))?$", "params": [{"name": "type"}, {"name": "port", "type": "Int"}, {"name": "protocol"}, {"name": "payloads"}]}
    ],
    "a": [
      {"arrayKey": "rtp", "regex": "^rtpmap:(\\d*) ([\\w\\-.]*)(?:\\s*/(\\d*)(?:\\s*/(\\S*))?)?$", "params": [{"name": "payloadType", "type": "Int"}, {"name": "encodingName"}, {"name": "clockRate", "type": "Int"}, {"name": "channels", "type": "Int"}]},
      {"arrayKey": "fmtp", "regex": "^fmtp:(\\d*) (.*)$", "params": [{"name": "payloadType", "type": "Int"}, {"name": "config"}]},
      {"key": "rtcp", "regex": "^rtcp:(\\d*)(?: (\\S*) IP(\\d) (\\S*))?$", "params": [{"name": "port", "type": "Int"}, {"name": "netType"}, {"name": "ipVersion", "type": "Int"}, {"name": "address"}]},
      {"arrayKey": "rtcpFbTrrInt", "regex": "^rtcp-fb:(\\d*) trr-int (\\d*)$", "params": [{"name": "payloadType", "type": "Int"}, {"name": "interval", "type": "Int"}]},
      {"arrayKey": "rtcpFb", "regex": "^rtcp-fb:(\\d*) (?!trr-int)(\\S*)(?: (.*))?$", "params": [{"name": "payloadType", "type": "Int"}, {"name": "type"}, {"name": "parameter"}]},
      {"arrayKey": "ext", "regex": "^extmap:(\\d+)(?:/(\\w+))?(?: (urn:ietf:params:rtp-hdrext:encrypt))? (\\S*)(?: (\\S*))?$", "params": [{"name": "value", "type": "Int"}, {"name": "direction"}, {"name": "encryptUri"}, {"name": "uri"}, {"name": "config"}]},
      {"regex": "^(extmap-allow-mixed)$", "params": [{"name": "extmapAllowMixed"}]},
      {"arrayKey": "crypto", "regex": "^crypto:(\\d*) ([\\w_]*) (\\S*)(?: (\\S*))?$", "params": [{"name": "id", "type": "Int"}, {"name": "suite"}, {"name": "config"}, {"name": "sessionConfig"}]},
      {"regex": "^setup:(\\w*)$", "params": [{"name": "setup"}]},
      {"regex": "^mid:(\\S*)$", "params": [{"name": "mid"}]},
      {"regex": "^msid:(.*)$", "params": [{"name": "msid"}]},
      {"regex": "^ptime:(\\d*)$", "params": [{"name": "ptime", "type": "Int"}]},
      {"regex": "^maxptime:(\\d*)$", "params": [{"name": "maxptime", "type": "Int"}]},
      {"regex": "^(sendrecv|recvonly|sendonly|inactive)$", "params": [{"name": "direction"}]},
      {"regex": "^(ice-lite)$", "params": [{"name": "icelite"}]},
      {"regex": "^ice-ufrag:(\\S*)$", "params": [{"name": "iceUfrag"}]},
      {"regex": "^ice-pwd:(\\S*)$", "params": [{"name": "icePwd"}]},
      {"key": "fingerprint", "regex": "^fingerprint:(\\S*) (\\S*)$", "params": [{"name": "type"}, {"name": "hash"}]},
      {"arrayKey": "candidates", "regex": "^candidate:(\\S*) (\\d*) (\\S*) (\\d*) (\\S*) (\\d*) typ (\\S*)(?: raddr (\\S*) rport (\\d*))?(?: tcptype (\\S*))?(?: generation (\\d*))?(?: network-id (\\d*))?(?: network-cost (\\d*))?.*$", "params": [{"name": "foundation"}, {"name": "component", "type": "Int"}, {"name": "transport"}, {"name": "priority", "type": "Int"}, {"name": "ip"}, {"name": "port", "type": "Int"}, {"name": "type"}, {"name": "raddr"}, {"name": "rport", "type": "Int"}, {"name": "tcpType"}, {"name": "generation", "type": "Int"}, {"name": "networkId", "type": "Int"}, {"name": "networkCost", "type": "Int"}]},
      {"regex": "^(end-of-candidates)$", "params": [{"name": "endOfCandidates"}]},
      {"regex": "^ice-options:(.*)$", "params": [{"name": "iceOptions"}]},
      {"arrayKey": "ssrcs", "regex": "^ssrc:(\\d*) ([\\w_-]*)(?::(.*))?$", "params": [{"name": "id", "type": "Long"}, {"name": "attribute"}, {"name": "value"}]},
      {"arrayKey": "ssrcGroups", "regex": "^ssrc-group:(\\S*) (.*)$", "params": [{"name": "semantics"}, {"name": "ssrcIds"}]},
      {"key": "msidSemantic", "regex": "^msid-semantic:\\s?(\\w*) (\\S*)$", "params": [{"name": "semantic"}, {"name": "id"}]},
      {"arrayKey": "groups", "regex": "^group:(\\w*) (.*)$", "params": [{"name": "type"}, {"name": "mids"}]},
      {"regex": "^(rtcp-mux)$", "params": [{"name": "rtcpMux"}]},
      {"regex": "^(rtcp-rsize)$", "params": [{"name": "rtcpRsize"}]},
      {"key": "sctpmap", "regex": "^sctpmap:(\\d+) (\\S*)(?: (\\d*))?$", "params": [{"name": "port", "type": "Int"}, {"name": "app"}, {"name": "maxMessageSize", "type": "Int"}]},
      {"regex": "^x-google-flag:(\\S*)$", "params": [{"name": "xGoogleFlag"}]},
      {"arrayKey": "rids", "regex": "^rid:(\\S*) (\\w*)(?: (.*))?$", "params": [{"name": "id"}, {"name": "direction"}, {"name": "params"}]},
      {"arrayKey": "imageattrs", "regex": "^imageattr:(.*)$", "params": [{"name": "attributes"}]},
      {"key": "simulcast", "regex": "^simulcast:((?:send|recv) \\S+)(?: ((?:send|recv) \\S+))?$", "params": [{"name": "sendStreams"}, {"name": "receiveStreams"}]},
      {"regex": "^framerate:(\\S*)$", "params": [{"name": "framerate"}]},
      {"key": "sourceFilter", "regex": "^source-filter: *(excl|incl) (\\S*) (IP4|IP6|\\*) (\\S*) (.*)$", "params": [{"name": "filterMode"}, {"name": "netType"}, {"name": "ipVersion"}, {"name": "destAddress"}, {"name": "srcList"}]},
      {"regex": "^(bundle-only)$", "params": [{"name": "bundleOnly"}]},
      {"regex": "^label:(.+)$", "params": [{"name": "label"}]},
      {"regex": "^sctp-port:(\\d+)$", "params": [{"name": "sctpPort", "type": "Int"}]},
      {"regex": "^max-message-size:(\\d+)$", "params": [{"name": "maxMessageSize", "type": "Int"}]}
    ]
}}
"""
}
