/*
 * Decodes a whole GIF into full-canvas ARGB bitmaps up front. read() buffers the stream and walks
 * the blocks. A graphic control extension sets dispose and transparency for the next frame, and
 * readFrame paints that frame onto the shared image canvas, snapshots it into frames, and then
 * applies the disposal. next() and getFrame then serve the stored frames for playback.
 */
package org.dravoza.kgty.views;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF 解码：把每一帧合成为整幅画面大小的 Bitmap，供 GifView 循环播放
 */
public class GIFDecode {

	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;

	/**
	 * The whole file is buffered here, and pos is the read cursor shared by all read helpers.
	 */
	private byte[] data;
	private int pos;
	private int width;
	private int height;
	private int[] globalTable;
	private int bgIndex;
	/**
	 * The composed canvas of width × height ARGB pixels, carried from one frame to the next.
	 */
	private int[] image;
	private List<Bitmap> frames = new ArrayList<Bitmap>();
	private int current;

	// graphic control extension of the next frame
	private int dispose;
	private boolean transparency;
	private int transIndex;

	/** 读入并解码整个流 */
	public int read(InputStream is) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[5 * 1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			data = bos.toByteArray();
			// Thirteen bytes is the header plus the logical screen descriptor; only "GIF" is
			// checked, not the version.
			if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
				return STATUS_FORMAT_ERROR;
			}
			// Skips the six-byte signature and version to reach the little-endian screen width and
			// height.
			pos = 6;
			width = readShort();
			height = readShort();
			int packed = readByte();
			bgIndex = readByte();
			// Skips the pixel aspect ratio byte.
			readByte();
			if ((packed & 0x80) != 0) {
				// The table size is 2 << (packed & 7) entries, for example 7 gives 256 and 0 gives
				// 2.
				globalTable = readTable(2 << (packed & 7));
			}
			image = new int[width * height];
			while (pos < data.length) {
				int code = readByte();
				// 0x2C starts an image descriptor; 0x21 starts an extension, and 0xF9 marks the
				// graphic control one, whose fields apply to the next frame only.
				if (code == 0x2C) {
					readFrame();
				} else if (code == 0x21) {
					if (readByte() == 0xF9) {
						readBlock();
						// Disposal is bits 2 to 4 of the packed byte, the transparency flag is bit
						// 0, and the transparent colour index is the fourth byte.
						dispose = (block[0] & 0x1c) >> 2;
						transparency = (block[0] & 1) != 0;
						transIndex = block[3] & 0xff;
					}
					skipBlocks();
				} else {
					// Any other byte, including the trailer, ends the walk.
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Exceptions are only printed, so a file that breaks partway still reports OK with the
		// frames decoded before the break.
		return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
	}

	public int getFrameCount() {
		return frames.size();
	}

	public Bitmap getFrame(int n) {
		if (n < 0 || n >= frames.size()) {
			return null;
		}
		return frames.get(n);
	}

	/** 下一帧，播完回到第一帧 */
	public Bitmap next() {
		if (frames.isEmpty()) {
			return null;
		}
		// current starts at 0, so the first call returns frame 1, or frame 0 when there is only
		// one.
		current = (current + 1) % frames.size();
		return frames.get(current);
	}

	private void readFrame() {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = readByte();
		boolean interlace = (packed & 0x40) != 0;
		int[] table = (packed & 0x80) != 0 ? readTable(2 << (packed & 7)) : globalTable;
		byte[] pixels = decodePixels(iw * ih);
		// Disposal 3 restores the canvas to its state before this frame, so a copy is taken before
		// painting.
		int[] before = dispose == 3 ? image.clone() : null;
		int pass = 0, step = 8, line = 0;
		for (int i = 0; i < ih; i++) {
			int row = i;
			// Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every
			// 4th from 2, then every 2nd from 1. For ih = 10 the order is 0, 8, 4, 2, 6, 1, 3, 5,
			// 7, 9.
			if (interlace) {
				if (line >= ih) {
					pass++;
					line = pass == 1 ? 4 : pass == 2 ? 2 : 1;
					step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
				}
				row = line;
				line += step;
			}
			int y = iy + row;
			for (int x = 0; x < iw && y < height; x++) {
				int index = pixels[i * iw + x] & 0xff;
				// Transparent indices leave the earlier canvas pixel showing, and pixels past the
				// right edge or without any colour table are skipped.
				if ((transparency && index == transIndex) || ix + x >= width || table == null) {
					continue;
				}
				image[y * width + ix + x] = table[index];
			}
		}
		// Each stored bitmap is the full canvas, so later frames only need to paint their own
		// rectangle.
		frames.add(Bitmap.createBitmap(image, width, height, Bitmap.Config.ARGB_8888));
		if (dispose == 2) {
			// Disposal 2 clears the frame's rectangle to the background colour, or to 0 (fully
			// transparent) when the frame was transparent or there is no global table.
			int bg = transparency || globalTable == null ? 0 : globalTable[bgIndex];
			for (int y = iy; y < iy + ih && y < height; y++) {
				for (int x = ix; x < ix + iw && x < width; x++) {
					image[y * width + x] = bg;
				}
			}
		} else if (before != null) {
			image = before;
		}
		// Graphic control values last for one frame only, so they reset here.
		dispose = 0;
		transparency = false;
	}

	/** LZW 解码一帧的像素索引 */
	private byte[] decodePixels(int count) {
		// Pixels the code stream never reaches stay index 0.
		byte[] pixels = new byte[count];
		int minSize = readByte();
		// For a minimum size of 8, clear is 256, end is 257, the first free code is 258, and codes
		// start 9 bits wide.
		int clear = 1 << minSize;
		int end = clear + 1;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		int available = clear + 2, codeSize = minSize + 1, mask = (1 << codeSize) - 1;
		int old = -1, first = 0, bits = 0, datum = 0, top = 0, n = 0;
		for (int c = 0; c < clear; c++) {
			suffix[c] = (byte) c;
		}
		int blockLen = 0, bi = 0;
		boolean terminated = false;
		while (n < count) {
			if (top == 0) {
				// Bits are gathered low-first into datum, one sub-block byte at a time, until a
				// full code is available.
				if (bits < codeSize) {
					if (bi == blockLen) {
						blockLen = readBlock();
						bi = 0;
						if (blockLen <= 0) {
							terminated = true;
							break;
						}
					}
					datum |= (block[bi++] & 0xff) << bits;
					bits += 8;
					continue;
				}
				int code = datum & mask;
				datum >>= codeSize;
				bits -= codeSize;
				// An end code, or a code past the next free slot, stops decoding early.
				if (code > available || code == end) {
					break;
				}
				if (code == clear) {
					codeSize = minSize + 1;
					mask = (1 << codeSize) - 1;
					available = clear + 2;
					old = -1;
					continue;
				}
				if (old == -1) {
					// The first code after a clear is a plain root index, so it is output directly
					// and no table entry is added.
					stack[top++] = suffix[code];
					old = code;
					first = code;
					continue;
				}
				int in = code;
				// A code equal to the next free slot is not yet in the table; it decodes as the
				// previous string plus that string's first byte.
				if (code == available) {
					stack[top++] = (byte) first;
					code = old;
				}
				// Walks the prefix chain and pushes suffixes in reverse order; the pops below emit
				// them front to back.
				while (code > clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				stack[top++] = (byte) first;
				if (available < 4096) {
					prefix[available] = (short) old;
					suffix[available] = (byte) first;
					available++;
					// The width grows when the next free code reaches a power of two: at available
					// 512 with mask 511, the width becomes 10 and the mask 1023. At 4096 codes the
					// table stops growing.
					if ((available & mask) == 0 && available < 4096) {
						codeSize++;
						mask += available;
					}
				}
				old = in;
			}
			top--;
			pixels[n++] = stack[top];
		}
		// If the loop did not stop on a zero-length block, the remaining sub-blocks up to the
		// terminator are skipped so pos lands on the next block.
		if (!terminated) {
			skipBlocks();
		}
		return pixels;
	}

	/**
	 * 256 bytes is enough because a sub-block length is a single byte, at most 255.
	 */
	private byte[] block = new byte[256];

	private int readBlock() {
		int size = readByte();
		// Copying stops at the end of the data, but the declared size is still returned.
		for (int i = 0; i < size && pos < data.length; i++) {
			block[i] = data[pos++];
		}
		return size;
	}

	private void skipBlocks() {
		while (readBlock() > 0) {
		}
	}

	private int[] readTable(int size) {
		// The table always has 256 slots, so any 8-bit index is in range even when the file's
		// table is smaller; unused slots are 0.
		int[] table = new int[256];
		for (int i = 0; i < size; i++) {
			// Alpha is forced opaque and the file's R, G and B bytes are packed into an ARGB int.
			table[i] = 0xff000000 | (readByte() << 16) | (readByte() << 8) | readByte();
		}
		return table;
	}

	private int readByte() {
		// Past the end this returns 0, so a truncated file reads as zero-length blocks and the
		// loops end instead of throwing.
		return pos < data.length ? data[pos++] & 0xff : 0;
	}

	private int readShort() {
		// GIF stores 16-bit values little-endian, low byte first.
		return readByte() | (readByte() << 8);
	}
}
