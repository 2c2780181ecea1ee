package chat2

// Names under which callers use the chat and poll message classes.
typealias ChatMessage2 = ChatMessage
typealias TextMessage = TextChatMessage
typealias ImageMessage = ImageChatMessage
typealias FileMessage = FileChatMessage
typealias PollMessage = DytePollMessage
typealias PollOption = DytePollOption
typealias PollVote = DytePollVote

fun ChatMessage.toMap(): Map<String, Any?> = toMap(this)
