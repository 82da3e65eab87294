/*
 * Renders bytes as lines of a hex offset, sixteen hex columns and a text column; empty input gives
 * an empty string, and encodeBuffer adds a final newline.
 */
package com.ibm.misc;

/**
 * Formats bytes as a hex dump: offset, sixteen hex bytes, then the printable characters.
 */
public class HexDumpEncoder
{
    public String encode(byte[] data)
    {
        StringBuilder sb = new StringBuilder();
        for (int offset = 0; offset < data.length; offset += 16)
        {
            if (offset > 0)
            {
                sb.append('\n');
            }
            int end = Math.min(offset + 16, data.length);
            sb.append(String.format("%04X: ", offset));
            // The loop always runs sixteen columns, so a short last line keeps the text column
            // aligned: 20 bytes give a second line with four bytes and twelve blank gaps.
            for (int i = offset; i < offset + 16; i++)
            {
                sb.append(i < end ? String.format("%02X ", data[i] & 0xFF) : "   ");
            }
            sb.append(' ');
            for (int i = offset; i < end; i++)
            {
                char c = (char) (data[i] & 0xFF);
                sb.append(c >= 0x20 && c < 0x7F ? c : '.');
            }
        }
        return sb.toString();
    }

    public String encodeBuffer(byte[] data)
    {
        return encode(data) + "\n";
    }
}
