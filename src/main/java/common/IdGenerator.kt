package common

typealias IdGenerator = rtp.IdGenerator
