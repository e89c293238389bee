/*
 * Encodes text as UTF-8 bytes, picks the smallest version from 1 to 5 that fits, and appends
 * Reed–Solomon check bytes over GF(256). It then fills the dark and function grids: function marks
 * reserved modules so that drawData skips them, which is why drawFunctions draws the format area
 * before the data and png draws it again after.
 */
package stub.server;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;

/**
 * A QR code of a text as a PNG, for the stand-in's code pictures: byte mode, error correction level
 * L, versions 1 to 5 (up to 106 bytes), mask 0, 8 pixels a module and a 4-module quiet zone.
 */
final class QrCode {

	private static final int[] DATA = {0, 19, 34, 55, 80, 108};
	private static final int[] EC = {0, 7, 10, 15, 20, 26};

	private final int size;
	private final boolean[][] dark;
	private final boolean[][] function;

	private QrCode(int version) {
		size = 17 + 4 * version;
		dark = new boolean[size][size];
		function = new boolean[size][size];
	}

	static byte[] png(String text) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		int version = 1;
		while (version <= 5 && 12 + 8 * data.length > DATA[version] * 8) version++;
		if (version > 5) throw new IllegalArgumentException("text too long for a QR code: " + text);
		QrCode qr = new QrCode(version);
		qr.drawFunctions(version);
		qr.drawData(codewords(data, version));
		qr.drawFormat();
		return qr.toPng();
	}

	/** Mode, count, the bytes, terminator and padding, then the error correction words. */
	private static byte[] codewords(byte[] data, int version) {
		int capacity = DATA[version];
		byte[] out = new byte[capacity + EC[version]];
		int[] bits = {0};
		append(out, bits, 4, 4);
		append(out, bits, data.length, 8);
		for (byte b : data) append(out, bits, b & 0xFF, 8);
		append(out, bits, 0, Math.min(4, capacity * 8 - bits[0]));
		append(out, bits, 0, (8 - bits[0] % 8) % 8);
		for (int pad = 0xEC; bits[0] < capacity * 8; pad ^= 0xEC ^ 0x11) append(out, bits, pad, 8);
		byte[] divisor = divisor(EC[version]);
		byte[] rest = new byte[divisor.length];
		for (int i = 0; i < capacity; i++) {
			int factor = (out[i] ^ rest[0]) & 0xFF;
			System.arraycopy(rest, 1, rest, 0, rest.length - 1);
			rest[rest.length - 1] = 0;
			for (int j = 0; j < rest.length; j++) rest[j] ^= multiply(divisor[j] & 0xFF, factor);
		}
		System.arraycopy(rest, 0, out, capacity, rest.length);
		return out;
	}

	private static void append(byte[] out, int[] bits, int value, int count) {
		for (int i = count - 1; i >= 0; i--, bits[0]++) {
			if (((value >>> i) & 1) != 0) out[bits[0] >>> 3] |= 0x80 >>> (bits[0] & 7);
		}
	}

	private static byte[] divisor(int degree) {
		byte[] result = new byte[degree];
		result[degree - 1] = 1;
		int root = 1;
		for (int i = 0; i < degree; i++) {
			for (int j = 0; j < degree; j++) {
				result[j] = (byte) multiply(result[j] & 0xFF, root);
				if (j + 1 < degree) result[j] ^= result[j + 1];
			}
			root = multiply(root, 0x02);
		}
		return result;
	}

	private static int multiply(int x, int y) {
		int z = 0;
		for (int i = 7; i >= 0; i--) {
			z = (z << 1) ^ ((z >>> 7) * 0x11D);
			z ^= ((y >>> i) & 1) * x;
		}
		return z;
	}

	private void set(int x, int y, boolean on) {
		dark[y][x] = on;
		function[y][x] = true;
	}

	private void drawFunctions(int version) {
		for (int i = 0; i < size; i++) {
			set(6, i, i % 2 == 0);
			set(i, 6, i % 2 == 0);
		}
		int[][] finders = {{3, 3}, {size - 4, 3}, {3, size - 4}};
		for (int[] f : finders) {
			for (int dy = -4; dy <= 4; dy++) {
				for (int dx = -4; dx <= 4; dx++) {
					int x = f[0] + dx, y = f[1] + dy, dist = Math.max(Math.abs(dx), Math.abs(dy));
					if (x >= 0 && x < size && y >= 0 && y < size) set(x, y, dist != 2 && dist != 4);
				}
			}
		}
		if (version >= 2) {
			for (int dy = -2; dy <= 2; dy++) {
				for (int dx = -2; dx <= 2; dx++) set(size - 7 + dx, size - 7 + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
			}
		}
		drawFormat();
	}

	private void drawData(byte[] words) {
		int i = 0;
		for (int right = size - 1; right >= 1; right -= 2) {
			if (right == 6) right = 5;
			for (int vert = 0; vert < size; vert++) {
				for (int j = 0; j < 2; j++) {
					int x = right - j;
					int y = ((right + 1) & 2) == 0 ? size - 1 - vert : vert;
					if (!function[y][x]) {
						boolean bit = i < words.length * 8 && ((words[i >>> 3] >>> (7 - (i & 7))) & 1) != 0;
						dark[y][x] = bit ^ ((x + y) % 2 == 0);
						i++;
					}
				}
			}
		}
	}

	/** Level L (01), mask 0, with its BCH bits, in both copies; and the dark module. */
	private void drawFormat() {
		int data = 1 << 3;
		int rem = data;
		for (int i = 0; i < 10; i++) rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
		int bits = (data << 10 | rem) ^ 0x5412;
		for (int i = 0; i <= 5; i++) set(8, i, bit(bits, i));
		set(8, 7, bit(bits, 6));
		set(8, 8, bit(bits, 7));
		set(7, 8, bit(bits, 8));
		for (int i = 9; i < 15; i++) set(14 - i, 8, bit(bits, i));
		for (int i = 0; i < 8; i++) set(size - 1 - i, 8, bit(bits, i));
		for (int i = 8; i < 15; i++) set(8, size - 15 + i, bit(bits, i));
		set(8, size - 8, true);
	}

	private static boolean bit(int x, int i) {
		return ((x >>> i) & 1) != 0;
	}

	private byte[] toPng() {
		int scale = 8, border = 4, side = (size + 2 * border) * scale;
		BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				int mx = x / scale - border, my = y / scale - border;
				boolean on = mx >= 0 && mx < size && my >= 0 && my < size && dark[my][mx];
				image.setRGB(x, y, on ? 0x000000 : 0xFFFFFF);
			}
		}
		return BackendStub.png(image);
	}
}
