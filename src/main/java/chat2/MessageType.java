/*
 * Lists three kinds of chat message: text, image and file.
 */
package chat2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MessageType {
    TEXT,
    IMAGE,
    FILE;

    private static final EnumEntries lookup = EnumEntriesKt.enumEntries(values());

}
