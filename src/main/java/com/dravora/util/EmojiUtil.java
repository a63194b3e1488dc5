package com.dravora.util;

public class EmojiUtil {

    /**
     * True when the char is part of an emoji: either half of a surrogate pair (the emoji outside
     * the basic plane) or one of the symbol, dingbat, keycap and joiner ranges of the basic plane.
     * Letters, digits, punctuation and Chinese characters give false.
     */
    public static boolean isEmojiCharacter(char c) {
        return Character.isSurrogate(c)
                || (c >= 0x2300 && c <= 0x23FF)
                || (c >= 0x2600 && c <= 0x27BF)
                || (c >= 0x2B00 && c <= 0x2BFF)
                || c == 0x200D || c == 0x20E3 || c == 0xFE0F;
    }
}
