// Stand-in for the nochump zip library's ZipFileWithPassword: packs a file, or the files under a folder, into a zip whose entries are deflated and encrypted with the password (traditional PKWARE zip encryption, as unzip -P reads).
package nochump.util.extend;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public final class ZipFileWithPassword {

	private static final int[] CRC_TABLE = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			}
			CRC_TABLE[n] = c;
		}
	}

	private ZipFileWithPassword() {
	}

	/** Writes the zip; when that fails it is logged and no complete zip is left. */
	public static void EncryptZipFile(String srcPath, String zipPath, String password) {
		File src = new File(srcPath);
		File zip = new File(zipPath);
		File parent = zip.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		List<String> names = new ArrayList<String>();
		List<File> files = new ArrayList<File>();
		collect(src, src.isDirectory() ? "" : null, names, files);
		byte[] pw = password == null ? new byte[0] : password.getBytes(StandardCharsets.UTF_8);
		try {
			OutputStream out = new FileOutputStream(zip);
			try {
				write(out, names, files, pw);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("ZipFileWithPassword", "cannot zip " + srcPath + " into " + zipPath, e);
			zip.delete();
		}
	}

	private static void collect(File f, String prefix, List<String> names, List<File> files) {
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			if (children != null) {
				for (File c : children) {
					collect(c, (prefix == null ? "" : prefix) + (c.isDirectory() ? c.getName() + "/" : ""), names,
							files);
				}
			}
		} else if (f.isFile()) {
			names.add((prefix == null ? "" : prefix) + f.getName());
			files.add(f);
		}
	}

	private static void write(OutputStream out, List<String> names, List<File> files, byte[] password)
			throws IOException {
		ByteArrayOutputStream central = new ByteArrayOutputStream();
		SecureRandom random = new SecureRandom();
		long offset = 0;
		for (int i = 0; i < files.size(); i++) {
			File f = files.get(i);
			byte[] data = readAll(f);
			CRC32 crc = new CRC32();
			crc.update(data);
			int crcValue = (int) crc.getValue();
			ByteArrayOutputStream deflated = new ByteArrayOutputStream();
			DeflaterOutputStream dos = new DeflaterOutputStream(deflated, new Deflater(Deflater.DEFAULT_COMPRESSION, true));
			dos.write(data);
			dos.close();

			int[] keys = { 0x12345678, 0x23456789, 0x34567890 };
			for (byte b : password) {
				updateKeys(keys, b);
			}
			byte[] header = new byte[12];
			random.nextBytes(header);
			header[11] = (byte) (crcValue >>> 24);
			byte[] body = deflated.toByteArray();
			byte[] encrypted = new byte[12 + body.length];
			for (int j = 0; j < 12; j++) {
				encrypted[j] = encrypt(keys, header[j]);
			}
			for (int j = 0; j < body.length; j++) {
				encrypted[12 + j] = encrypt(keys, body[j]);
			}

			byte[] name = names.get(i).getBytes(StandardCharsets.UTF_8);
			int[] dos2 = dosTime(f.lastModified());
			int flags = 0x0001 | 0x0800; // encrypted, UTF-8 name
			ByteArrayOutputStream local = new ByteArrayOutputStream();
			int32(local, 0x04034b50);
			int16(local, 20);
			int16(local, flags);
			int16(local, 8);
			int16(local, dos2[0]);
			int16(local, dos2[1]);
			int32(local, crcValue);
			int32(local, encrypted.length);
			int32(local, data.length);
			int16(local, name.length);
			int16(local, 0);
			local.write(name);
			local.writeTo(out);
			out.write(encrypted);

			int32(central, 0x02014b50);
			int16(central, 20);
			int16(central, 20);
			int16(central, flags);
			int16(central, 8);
			int16(central, dos2[0]);
			int16(central, dos2[1]);
			int32(central, crcValue);
			int32(central, encrypted.length);
			int32(central, data.length);
			int16(central, name.length);
			int16(central, 0);
			int16(central, 0);
			int16(central, 0);
			int16(central, 0);
			int32(central, 0);
			int32(central, (int) offset);
			central.write(name);

			offset += local.size() + encrypted.length;
		}
		central.writeTo(out);
		ByteArrayOutputStream end = new ByteArrayOutputStream();
		int32(end, 0x06054b50);
		int16(end, 0);
		int16(end, 0);
		int16(end, files.size());
		int16(end, files.size());
		int32(end, central.size());
		int32(end, (int) offset);
		int16(end, 0);
		end.writeTo(out);
	}

	private static byte[] readAll(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static int crc32(int crc, byte b) {
		return (crc >>> 8) ^ CRC_TABLE[(crc ^ b) & 0xff];
	}

	private static void updateKeys(int[] keys, byte c) {
		keys[0] = crc32(keys[0], c);
		keys[1] = keys[1] + (keys[0] & 0xff);
		keys[1] = keys[1] * 134775813 + 1;
		keys[2] = crc32(keys[2], (byte) (keys[1] >>> 24));
	}

	private static byte encrypt(int[] keys, byte plain) {
		int temp = (keys[2] | 2) & 0xffff;
		int k = ((temp * (temp ^ 1)) >>> 8) & 0xff;
		updateKeys(keys, plain);
		return (byte) (plain ^ k);
	}

	/** MS-DOS time and date of a file time. */
	private static int[] dosTime(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		int year = Math.max(1980, c.get(Calendar.YEAR));
		int time = (c.get(Calendar.HOUR_OF_DAY) << 11) | (c.get(Calendar.MINUTE) << 5) | (c.get(Calendar.SECOND) / 2);
		int date = ((year - 1980) << 9) | ((c.get(Calendar.MONTH) + 1) << 5) | c.get(Calendar.DAY_OF_MONTH);
		return new int[] { time, date };
	}

	private static void int16(ByteArrayOutputStream out, int v) {
		out.write(v & 0xff);
		out.write((v >>> 8) & 0xff);
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		int16(out, v & 0xffff);
		int16(out, (v >>> 16) & 0xffff);
	}
}
