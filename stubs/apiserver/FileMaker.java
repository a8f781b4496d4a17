/*
 * Stands in for the app's server (no build of it can be had): makes the files that server hands
 * out. Solid-colour PNG images, small H.264 lesson videos in MP4 (one PCM-coded frame a second),
 * one-page PDFs, SubRip subtitles, question pages and sticker set zips, all made in code.
 */
package apiserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;

final class FileMaker {

	private FileMaker() {
	}

	/**
	 * A colour for a kind of image and an id, e.g. ("lesson", 3); the same pair gives the same
	 * colour.
	 */
	static int colour(String kind, int id) {
		int h = (kind.hashCode() * 31 + id) * 0x9E3779B1;
		return (0x40 + ((h >>> 8) & 0x7F)) << 16 | (0x40 + ((h >>> 16) & 0x7F)) << 8 | (0x40 + ((h >>> 24) & 0x7F));
	}

	// PNG --------------------------------------------------------------------------------------

	static byte[] png(int width, int height, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < height; y++) {
				raw.write(0);
				for (int x = 0; x < width; x++) {
					raw.write(rgb >> 16 & 0xFF);
					raw.write(rgb >> 8 & 0xFF);
					raw.write(rgb & 0xFF);
				}
			}
			Deflater deflater = new Deflater();
			deflater.setInput(raw.toByteArray());
			deflater.finish();
			ByteArrayOutputStream idat = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			while (!deflater.finished()) {
				idat.write(buffer, 0, deflater.deflate(buffer));
			}
			deflater.end();

			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(header);
			h.writeInt(width);
			h.writeInt(height);
			h.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bits, RGB, deflate, no filter, no interlace

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
			pngChunk(out, "IHDR", header.toByteArray());
			pngChunk(out, "IDAT", idat.toByteArray());
			pngChunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		}
		catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		d.writeInt(data.length);
		d.write(typeBytes);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	// MP4 video ---------------------------------------------------------------------------------

	private static final int VIDEO_WIDTH = 32, VIDEO_HEIGHT = 32;

	/** Y, Cb, Cr of the colours the video frames cycle through, five seconds each. */
	private static final int[][] VIDEO_COLOURS = {
			{ 81, 90, 240 }, { 145, 54, 34 }, { 41, 240, 110 }, { 210, 16, 146 }, { 170, 166, 16 }, { 106, 202, 222 } };

	/**
	 * An MP4 of the given length: a 32x32 H.264 baseline stream with one IDR frame a second, each
	 * frame's macroblocks sent as PCM samples, so no encoder is needed.
	 */
	static byte[] mp4(int seconds, int firstColour) {
		int frames = Math.max(1, seconds);
		int mbs = (VIDEO_WIDTH / 16) * (VIDEO_HEIGHT / 16);

		BitWriter sps = new BitWriter();
		sps.bits(66, 8); // baseline profile
		sps.bits(0xC0, 8); // constraint_set0 and set1
		sps.bits(10, 8); // level 1.0
		sps.ue(0); // seq_parameter_set_id
		sps.ue(0); // log2_max_frame_num_minus4
		sps.ue(2); // pic_order_cnt_type
		sps.ue(1); // max_num_ref_frames
		sps.bits(0, 1); // gaps_in_frame_num_value_allowed_flag
		sps.ue(VIDEO_WIDTH / 16 - 1);
		sps.ue(VIDEO_HEIGHT / 16 - 1);
		sps.bits(1, 1); // frame_mbs_only_flag
		sps.bits(1, 1); // direct_8x8_inference_flag
		sps.bits(0, 1); // frame_cropping_flag
		sps.bits(0, 1); // vui_parameters_present_flag
		sps.trailingBits();
		byte[] spsNal = nal(0x67, sps.toBytes());

		BitWriter pps = new BitWriter();
		pps.ue(0); // pic_parameter_set_id
		pps.ue(0); // seq_parameter_set_id
		pps.bits(0, 1); // CAVLC
		pps.bits(0, 1); // bottom_field_pic_order_in_frame_present_flag
		pps.ue(0); // num_slice_groups_minus1
		pps.ue(0); // num_ref_idx_l0_default_active_minus1
		pps.ue(0); // num_ref_idx_l1_default_active_minus1
		pps.bits(0, 1); // weighted_pred_flag
		pps.bits(0, 2); // weighted_bipred_idc
		pps.se(0); // pic_init_qp_minus26
		pps.se(0); // pic_init_qs_minus26
		pps.se(0); // chroma_qp_index_offset
		pps.bits(0, 1); // deblocking_filter_control_present_flag
		pps.bits(0, 1); // constrained_intra_pred_flag
		pps.bits(0, 1); // redundant_pic_cnt_present_flag
		pps.trailingBits();
		byte[] ppsNal = nal(0x68, pps.toBytes());

		ByteArrayOutputStream mdat = new ByteArrayOutputStream();
		int[] sizes = new int[frames];
		for (int f = 0; f < frames; f++) {
			int[] yuv = VIDEO_COLOURS[(firstColour + f / 5) % VIDEO_COLOURS.length];
			BitWriter slice = new BitWriter();
			slice.ue(0); // first_mb_in_slice
			slice.ue(7); // slice_type I
			slice.ue(0); // pic_parameter_set_id
			slice.bits(0, 4); // frame_num
			slice.ue(f % 2); // idr_pic_id, differs between neighbours
			slice.bits(0, 1); // no_output_of_prior_pics_flag
			slice.bits(0, 1); // long_term_reference_flag
			slice.se(0); // slice_qp_delta
			for (int mb = 0; mb < mbs; mb++) {
				slice.ue(25); // mb_type I_PCM
				slice.align();
				for (int i = 0; i < 256; i++) {
					slice.bits(yuv[0], 8);
				}
				for (int i = 0; i < 64; i++) {
					slice.bits(yuv[1], 8);
				}
				for (int i = 0; i < 64; i++) {
					slice.bits(yuv[2], 8);
				}
			}
			slice.trailingBits();
			byte[] sample = nal(0x65, slice.toBytes());
			sizes[f] = 4 + sample.length;
			writeInt(mdat, sample.length);
			mdat.write(sample, 0, sample.length);
		}

		byte[] ftyp = box("ftyp", ascii("isom"), int32(0x200), ascii("isomiso2avc1mp41"));
		byte[] moov = moov(frames, sizes, spsNal, ppsNal, 0);
		moov = moov(frames, sizes, spsNal, ppsNal, ftyp.length + moov.length + 8);
		return concat(ftyp, moov, box("mdat", mdat.toByteArray()));
	}

	private static byte[] moov(int frames, int[] sizes, byte[] sps, byte[] pps, int dataOffset) {
		int duration = frames * 1000;
		byte[] matrix = concat(int32(0x10000), int32(0), int32(0), int32(0), int32(0x10000), int32(0),
				int32(0), int32(0), int32(0x40000000));
		byte[] mvhd = box("mvhd", int32(0), int32(0), int32(0), int32(1000), int32(duration), int32(0x10000),
				int16(0x100), new byte[10], matrix, new byte[24], int32(2));
		byte[] tkhd = box("tkhd", int32(3), int32(0), int32(0), int32(1), int32(0), int32(duration), new byte[8],
				int16(0), int16(0), int16(0), int16(0), matrix, int32(VIDEO_WIDTH << 16), int32(VIDEO_HEIGHT << 16));
		byte[] mdhd = box("mdhd", int32(0), int32(0), int32(0), int32(1000), int32(duration), int16(0x55C4), int16(0));
		byte[] hdlr = box("hdlr", int32(0), int32(0), ascii("vide"), new byte[12], ascii("VideoHandler\0"));
		byte[] vmhd = box("vmhd", int32(1), new byte[8]);
		byte[] dinf = box("dinf", box("dref", int32(0), int32(1), box("url ", int32(1))));

		byte[] avcC = box("avcC", new byte[] { 1, 66, (byte) 0xC0, 10, (byte) 0xFF, (byte) 0xE1 }, int16(sps.length), sps,
				new byte[] { 1 }, int16(pps.length), pps);
		byte[] avc1 = box("avc1", new byte[6], int16(1), new byte[16], int16(VIDEO_WIDTH), int16(VIDEO_HEIGHT),
				int32(0x480000), int32(0x480000), int32(0), int16(1), new byte[32], int16(0x18), int16(0xFFFF), avcC);
		byte[] stsd = box("stsd", int32(0), int32(1), avc1);
		byte[] stts = box("stts", int32(0), int32(1), int32(frames), int32(1000));
		byte[] stsc = box("stsc", int32(0), int32(1), int32(1), int32(frames), int32(1));
		ByteArrayOutputStream sizeTable = new ByteArrayOutputStream();
		for (int size : sizes) {
			writeInt(sizeTable, size);
		}
		byte[] stsz = box("stsz", int32(0), int32(0), int32(frames), sizeTable.toByteArray());
		byte[] stco = box("stco", int32(0), int32(1), int32(dataOffset));

		byte[] stbl = box("stbl", stsd, stts, stsc, stsz, stco);
		byte[] minf = box("minf", vmhd, dinf, stbl);
		byte[] mdia = box("mdia", mdhd, hdlr, minf);
		return box("moov", mvhd, box("trak", tkhd, mdia));
	}

	/** A NAL unit: the header byte and the payload with emulation prevention bytes put in. */
	private static byte[] nal(int header, byte[] rbsp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(header);
		int zeros = 0;
		for (byte b : rbsp) {
			if (zeros >= 2 && (b & 0xFF) <= 3) {
				out.write(3);
				zeros = 0;
			}
			out.write(b);
			zeros = b == 0 ? zeros + 1 : 0;
		}
		return out.toByteArray();
	}

	private static final class BitWriter {
		private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
		private int mCurrent;
		private int mCount;

		void bits(int value, int n) {
			for (int i = n - 1; i >= 0; i--) {
				mCurrent = mCurrent << 1 | (value >> i & 1);
				if (++mCount == 8) {
					mOut.write(mCurrent);
					mCurrent = 0;
					mCount = 0;
				}
			}
		}

		void ue(int value) {
			int length = 32 - Integer.numberOfLeadingZeros(value + 1);
			bits(0, length - 1);
			bits(value + 1, length);
		}

		void se(int value) {
			ue(value <= 0 ? -2 * value : 2 * value - 1);
		}

		void align() {
			while (mCount != 0) {
				bits(0, 1);
			}
		}

		void trailingBits() {
			bits(1, 1);
			align();
		}

		byte[] toBytes() {
			return mOut.toByteArray();
		}
	}

	private static byte[] box(String type, byte[]... parts) {
		byte[] body = concat(parts);
		return concat(int32(8 + body.length), ascii(type), body);
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	private static byte[] int32(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	private static byte[] int16(int value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(int32(value), 0, 4);
	}

	private static byte[] ascii(String text) {
		return text.getBytes(StandardCharsets.US_ASCII);
	}

	// PDF ---------------------------------------------------------------------------------------

	/** A one-page PDF showing one line of (ASCII) text. */
	static byte[] pdf(String line) {
		String text = line.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
		String content = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET\n";
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
						+ " /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "endstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.US_ASCII);
	}

	// Text files --------------------------------------------------------------------------------

	/** SubRip text from [start sec, end sec, text] entries. */
	static byte[] srt(JSONArray entries) {
		StringBuilder srt = new StringBuilder();
		for (int i = 0; entries != null && i < entries.length(); i++) {
			JSONArray entry = entries.optJSONArray(i);
			srt.append(i + 1).append('\n').append(srtTime(entry.optInt(0))).append(" --> ")
					.append(srtTime(entry.optInt(1))).append('\n').append(entry.optString(2)).append("\n\n");
		}
		return srt.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String srtTime(int seconds) {
		return String.format(Locale.US, "%02d:%02d:%02d,000", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * The page of a question: the text, one button per choice and a skip button. A chosen answer is
	 * shown as right or wrong and passed to the player's script bridge as
	 * Android.submitAnswer(selectedAns, correct); skipping calls Android.skipQuestion().
	 */
	static byte[] questionPage(String text, List<String> choices, int answer) {
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
				.append("<meta name=\"viewport\" content=\"width=device-width\"><title>Question</title>")
				.append("<style>body{font-family:sans-serif;margin:16px}button{display:block;width:100%;")
				.append("margin:8px 0;padding:12px;font-size:16px}</style>\n")
				.append("<script>function choose(i){var right=(i==").append(answer).append(");")
				.append("document.getElementById('result').textContent=right?'Correct!':'Not quite.';")
				.append("if(window.Android){Android.submitAnswer(String(i),right);}}")
				.append("function skip(){if(window.Android){Android.skipQuestion();}}</script>\n")
				.append("</head><body><p id=\"question\">").append(escapeHtml(text)).append("</p>\n");
		for (int i = 0; i < choices.size(); i++) {
			html.append("<button onclick=\"choose(").append(i + 1).append(")\">").append(escapeHtml(choices.get(i)))
					.append("</button>\n");
		}
		html.append("<button onclick=\"skip()\">Skip</button>\n<p id=\"result\"></p></body></html>\n");
		return html.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String escapeHtml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// Zip ---------------------------------------------------------------------------------------

	/** A zip holding the given names and contents, in order. */
	static byte[] zip(List<String> names, List<byte[]> contents) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			for (int i = 0; i < names.size(); i++) {
				zip.putNextEntry(new ZipEntry(names.get(i)));
				zip.write(contents.get(i));
				zip.closeEntry();
			}
			zip.close();
			return out.toByteArray();
		}
		catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
