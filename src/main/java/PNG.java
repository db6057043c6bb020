/*
 * Lays the ARGB ints out as unfiltered scanlines, then writes the PNG signature and the IHDR, IDAT
 * and IEND chunks, each framed by writeChunk with a length and a CRC. The IDAT payload comes from
 * zlibStored, which cuts the scanlines into uncompressed deflate blocks and appends their
 * Adler-32. updateCrc builds its 256-entry table on first use and keeps it in a static field for
 * all later calls. Because nothing is compressed, the output is the raw pixel size plus a small
 * overhead.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Encodes pixels as a PNG file (8-bit RGBA) with no java.util.zip: the zlib stream is made of
 * stored deflate blocks, and CRC-32 and Adler-32 are computed here.
 */
public class PNG {

    /**
     * This is the largest length that a stored block's 16-bit LEN field can hold.
     */
    private static final int MAX_BLOCK = 65535;
    private static int[] crcTable;

    public static byte[] toPNG(int width, int height, int[] argb) throws IOException {
        // Each row starts with filter type 0 (none), then R, G, B, A for each pixel.
        byte[] raw = new byte[height * (width * 4 + 1)];
        // argb must hold width * height values in row order; a 240x180 image gives 180 * (240 * 4
        // + 1) = 172980 raw bytes.
        int pos = 0;
        for (int y = 0; y < height; y++) {
            raw[pos++] = 0;
            for (int x = 0; x < width; x++) {
                int pixel = argb[y * width + x];
                raw[pos++] = (byte) (pixel >> 16);
                raw[pos++] = (byte) (pixel >> 8);
                raw[pos++] = (byte) pixel;
                // PNG wants alpha after blue, while the int keeps it in the top byte; each byte
                // cast keeps only the low 8 bits of its shift.
                raw[pos++] = (byte) (pixel >>> 24);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The fixed PNG signature, which decoders check before any chunk.
        out.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerOut = new DataOutputStream(header);
        // DataOutputStream writes big-endian, which is the byte order PNG requires for these
        // 4-byte fields.
        headerOut.writeInt(width);
        headerOut.writeInt(height);
        // Bit depth 8, colour type 6 (RGBA), deflate, no filter choice, no interlace.
        headerOut.write(new byte[] {8, 6, 0, 0, 0});
        writeChunk(out, "IHDR", header.toByteArray());
        writeChunk(out, "IDAT", zlibStored(raw));
        writeChunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static byte[] zlibStored(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // CMF: deflate with a 32K window; FLG: no preset dictionary, check bits make 0x7801 % 31 == 0.
        out.write(0x78);
        out.write(0x01);
        int offset = 0;
        // do-while makes empty data still give one final, empty stored block, as deflate needs at
        // least one block.
        do {
            int length = Math.min(MAX_BLOCK, data.length - offset);
            // For 80200 bytes this gives blocks of 65535 and 14665 bytes, and only the second is
            // flagged as last.
            boolean last = offset + length == data.length;
            // The low bit is BFINAL and the next two bits, BTYPE 00, mean stored; the rest of the
            // byte is padding, since stored data starts on a byte boundary.
            out.write(last ? 1 : 0);
            out.write(length & 0xFF);
            out.write(length >> 8);
            // NLEN is the ones' complement of LEN, written little-endian like LEN, and decoders
            // reject a block whose two fields disagree.
            out.write(~length & 0xFF);
            out.write((~length >> 8) & 0xFF);
            out.write(data, offset, length);
            offset += length;
        } while (offset < data.length);
        // Adler-32 is over the uncompressed bytes and, unlike the block lengths, is written
        // big-endian.
        out.writeInt(adler32(data));
        return bytes.toByteArray();
    }

    private static void writeChunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes();
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        // The CRC covers the type and the data but not the length, starts at all ones and is
        // inverted when written.
        int crc = updateCrc(0xFFFFFFFF, typeBytes);
        out.writeInt(~updateCrc(crc, data));
    }

    private static int updateCrc(int crc, byte[] data) {
        // Built on the first call and reused afterwards; each entry is the CRC of one byte value.
        if (crcTable == null) {
            int[] table = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    // 0xEDB88320 is the bit-reversed CRC-32 polynomial that PNG specifies for this
                    // right-shifting form.
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                }
                table[n] = c;
            }
            crcTable = table;
        }
        for (int i = 0; i < data.length; i++) {
            // data[i] is sign-extended, but the & 0xFF after the xor keeps only the low byte, so
            // negative bytes index correctly.
            crc = crcTable[(crc ^ data[i]) & 0xFF] ^ (crc >>> 8);
        }
        return crc;
    }

    private static int adler32(byte[] data) {
        int a = 1;
        int b = 0;
        for (int i = 0; i < data.length; i++) {
            // 65521 is the Adler-32 modulus; reducing at every step keeps a and b far below int
            // overflow.
            a = (a + (data[i] & 0xFF)) % 65521;
            b = (b + a) % 65521;
        }
        // b goes in the high 16 bits and a in the low 16, the order Adler-32 defines.
        return (b << 16) | a;
    }
}
