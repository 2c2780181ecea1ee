/*
 * Lifecycle states for channels: initial, loading, loaded or failed.
 */
package chat.channel.state

sealed class ChannelState {
    public object Initial : ChannelState()

    public object Loading : ChannelState()

    public object Loaded : ChannelState()

    public object Failed : ChannelState()
}
