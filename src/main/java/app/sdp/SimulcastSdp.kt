/*
 * Rewrites and reads the ssrc lines of a parsed SDP video media section for simulcast.
 * addSimulcastSsrcs changes the media object in place, replacing its ssrcs and ssrc groups with
 * consecutive video and rtx ssrcs. getFidGroups reads such a section back and turns each video
 * ssrc into an RtpEncodingParameters entry. The two methods share no state, and the output of
 * addSimulcastSsrcs has the shape getFidGroups reads.
 */
package app.sdp

import com.shepeliev.webrtckmp.RtpEncodingParameters

class SimulcastSdp {

    companion object {
        /**
         * Rewrites the ssrc lines and ssrc groups of [offerMediaObject] so that it carries
         * [numStreams] simulcast video ssrcs (grouped as SIM), each with its own rtx ssrc (grouped as FID)
         * when the offer pairs the msid ssrc with an rtx ssrc.
         */
        fun addSimulcastSsrcs(offerMediaObject: MediaObject, numStreams: Int) {

            // Fewer than two streams is rejected, so a single-stream offer is never rewritten.
            if (numStreams <= 1) {
                throw Exception("numStreams must be greater than 1")
            }
            val msidSsrc = offerMediaObject.ssrcs?.find { it.attribute == "msid" }
            if (msidSsrc == null) {
                throw Exception("ssrc line with msid information not found")
            }

            // The msid value is split on spaces into a stream id and a track id; with a single
            // token the track id becomes empty.
            val msidParts = requireNotNull(msidSsrc.value.split(" "))
            val streamId = if (msidParts.isNotEmpty()) msidParts[0] else ""
            val trackId = if (msidParts.size > 1) msidParts[1] else ""

            var videoSsrc: Long? = msidSsrc.id
            var rtxSsrc: Long? = null
            // any stops at the first FID group whose first ssrc equals the msid ssrc and takes
            // that group's second ssrc as the rtx ssrc; other groups are ignored.
            offerMediaObject.ssrcGroups?.any { ssrcGroup ->
                if (ssrcGroup.semantics == "FID") {
                    var fidParts = ssrcGroup.ssrcIds.split(" ")
                    var fidParts0 = fidParts[0].toLong()
                    if (videoSsrc != null && fidParts0 == videoSsrc) {
                        rtxSsrc = fidParts[1].toLong()
                        return@any true
                    }
                }
                false
            }

            // The cname is read here because the rewrite below discards the original ssrc lines.
            val cnameSsrc = offerMediaObject.ssrcs?.find { it.attribute == "cname" }
                ?: throw Exception("ssrc line with cname information not found")
            val cname = cnameSsrc.value

            val video_ssrcs = ArrayList<Long>()
            val rtx_ssrcs = ArrayList<Long>()
            // Example: msid ssrc 1000, FID group 1000 2000 and numStreams 3 give video ssrcs 1000,
            // 1001, 1002 and rtx ssrcs 2000, 2001, 2002.
            for (i in 0 until numStreams) {
                video_ssrcs.add(requireNotNull(videoSsrc) + i)
                // If no FID group starts with the msid ssrc, rtxSsrc stays null and no rtx ssrcs are added.
                rtxSsrc?.let { rtx_ssrcs.add(it + i) }
            }

            // All previous ssrc lines and groups are discarded; the single SIM group lists the
            // video ssrcs in order, for example SIM 1000 1001 1002.
            offerMediaObject.ssrcGroups = ArrayList()
            offerMediaObject.ssrcs = ArrayList()
            offerMediaObject.ssrcGroups!!.add(SsrcGroup("SIM", video_ssrcs.joinToString(" ")))
            for (i in 0 until video_ssrcs.size) {
                requireNotNull(offerMediaObject.ssrcs).add(Ssrc(video_ssrcs[i], "cname", cname))
                requireNotNull(offerMediaObject.ssrcs).add(Ssrc(video_ssrcs[i], "msid", "$streamId $trackId"))
            }
            // Each rtx ssrc gets the same cname and msid and is paired by index with its video
            // ssrc, for example FID 1001 2001.
            for (i in 0 until rtx_ssrcs.size) {
                requireNotNull(offerMediaObject.ssrcs).add(Ssrc(rtx_ssrcs[i].toLong(), "cname", cname))
                requireNotNull(offerMediaObject.ssrcs).add(Ssrc(rtx_ssrcs[i].toLong(), "msid", "$streamId $trackId"))
                requireNotNull(offerMediaObject.ssrcGroups).add(
                    SsrcGroup(
                        "FID", "${video_ssrcs[i]} ${rtx_ssrcs[i]}"
                    )
                )
            }
        }

        /**
         * Builds one encoding per video ssrc of [offerMediaObject], pairing video ssrcs with
         * their rtx ssrcs from the FID groups.
         */
        fun getFidGroups(offerMediaObject: MediaObject): List<RtpEncodingParameters> {
            // A set is used because each ssrc id appears on several a=ssrc lines (cname, msid); at
            // this point it still holds rtx ssrcs too.
            val videoSsrcs = mutableSetOf<Long>()
            offerMediaObject.ssrcs?.forEach {
                videoSsrcs.add(it.id)
            }

            if (videoSsrcs.isEmpty()) {
                throw Exception("No a=ssrc lines found")
            }


            // mutableMapOf keeps insertion order, so encodings follow the FID group order first
            // and then the unpaired ssrcs.
            val fidPairs = mutableMapOf<Long?, Long?>()
            offerMediaObject.ssrcGroups?.forEach { ssrcGroup ->
                if (ssrcGroup.semantics == "FID") {
                    val fidParts = ssrcGroup.ssrcIds.split(" ")
                    val firstVideoSsrc =
                        if (fidParts.isNotEmpty()) fidParts[0].toLong() else null
                    val firstRtxSsrc = if (fidParts.size > 1) fidParts[1].toLong() else null

                    /* We create a mapping only for the known video ssrc */
                    if (videoSsrcs.contains(firstVideoSsrc)) {
                        videoSsrcs.remove(firstVideoSsrc)
                        videoSsrcs.remove(firstRtxSsrc)
                        fidPairs[firstVideoSsrc] = firstRtxSsrc
                    }
                }
            }

            // Any ssrc left without an FID group still gets an encoding, with a null rtx entry.
            videoSsrcs.forEach { videoSsrc ->
                fidPairs[videoSsrc] = null
            }

            val encodings = mutableListOf<RtpEncodingParameters>()
            // Only the video ssrc is set on each encoding; for the example above this yields three
            // encodings with ssrcs 1000, 1001 and 1002.
            fidPairs.forEach { (videoSsrc, rtxSsrc) ->
                val encoding = RtpEncodingParameters()
                encoding.ssrc = videoSsrc
                encodings.add(encoding)
            }

            return encodings
        }

    }

}
