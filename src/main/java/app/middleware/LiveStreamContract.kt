package app.middleware

typealias LiveStreamContract = middleware.ProducerType
