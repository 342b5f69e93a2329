package pl.ixtano.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * File helpers: copying, saving text, listing and deleting trees, and parts of paths.
 */
public class IO {

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Copies the whole stream; neither stream is closed.
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				copyFile(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Writes the text as UTF-8, replacing the file; missing folders are made.
	 */
	public static void saveText(String text, File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			writer.write(text);
		} finally {
			writer.close();
		}
	}

	/**
	 * Every file below the folder, in its subfolders too; folders themselves are not listed.
	 */
	public static ArrayList<File> getFiles(File dir) {
		ArrayList<File> files = new ArrayList<File>();
		File[] children = dir.listFiles();
		if (children == null) {
			return files;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				files.addAll(getFiles(child));
			} else {
				files.add(child);
			}
		}
		return files;
	}

	/**
	 * Deletes the file, or the folder with all it holds.
	 */
	public static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	/**
	 * The part after the last '/', e.g. "a/b/c.png" gives "c.png".
	 */
	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * The part after the last '.', or "" when there is none; never null.
	 */
	public static String getExtension(String path) {
		if (path == null) {
			return "";
		}
		int dot = path.lastIndexOf('.');
		return dot < 0 ? "" : path.substring(dot + 1);
	}
}
