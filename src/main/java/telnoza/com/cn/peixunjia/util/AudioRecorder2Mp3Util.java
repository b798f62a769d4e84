package telnoza.com.cn.peixunjia.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.lidroid.xutils.util.LogUtils;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 录音并转为MP3: records 16-bit mono PCM from the microphone with AudioRecord into rawPath; on stop
 * encodes it into mp3Path with the jump3r MP3 encoder.
 */
public class AudioRecorder2Mp3Util {
	/** cleanFile: the PCM file, the MP3 file (or both: RAW | MP3) */
	public static final int RAW = 1;
	public static final int MP3 = 2;

	private static final int SAMPLE_RATE = 44100;
	private static final int BIT_RATE = 64;

	private String rawPath;
	private String mp3Path;
	private AudioRecord audioRecord;
	private Thread thread;
	private volatile boolean isRecording = false;

	public AudioRecorder2Mp3Util(Context context, String rawPath, String mp3Path) {
		this.rawPath = rawPath;
		this.mp3Path = mp3Path;
	}

	/**
	 * Starts writing what the microphone hears into rawPath, on a thread of its own.
	 */
	public boolean startRecording() {
		if (isRecording) {
			return false;
		}
		new File(rawPath).getParentFile().mkdirs();
		int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		final byte[] buffer = new byte[size];
		final OutputStream out;
		try {
			out = new FileOutputStream(rawPath);
		} catch (IOException e) {
			LogUtils.e("录音文件创建失败:" + e);
			return false;
		}
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size * 2);
		audioRecord.startRecording();
		isRecording = true;
		thread = new Thread() {
			@Override
			public void run() {
				try {
					while (isRecording) {
						int n = audioRecord.read(buffer, 0, buffer.length);
						if (n > 0) {
							out.write(buffer, 0, n);
						}
					}
					out.close();
				} catch (IOException e) {
					LogUtils.e("录音写入失败:" + e);
				}
			}
		};
		thread.start();
		return true;
	}

	/**
	 * Stops the recording and encodes the PCM in rawPath into mp3Path.
	 */
	public boolean stopRecordingAndConvertFile() {
		if (!isRecording) {
			return false;
		}
		isRecording = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		audioRecord.stop();

		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
				BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		byte[] pcm = new byte[encoder.getPCMBufferSize()];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		try {
			InputStream in = new FileInputStream(rawPath);
			OutputStream out = new FileOutputStream(mp3Path);
			int n;
			while ((n = fill(in, pcm)) > 0) {
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
			}
			out.write(mp3, 0, encoder.encodeFinish(mp3));
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			LogUtils.e("MP3转换失败:" + e);
			return false;
		} finally {
			encoder.close();
		}
	}

	/** Reads up to a whole buffer (an even count, whole samples); 0 at the end. */
	private static int fill(InputStream in, byte[] buffer) throws IOException {
		int n = 0;
		int r;
		while (n < buffer.length && (r = in.read(buffer, n, buffer.length - n)) > 0) {
			n += r;
		}
		return n - n % 2;
	}

	/**
	 * Deletes the files the flag names: RAW, MP3 or both.
	 */
	public void cleanFile(int cleanFlag) {
		if ((cleanFlag & RAW) != 0) {
			new File(rawPath).delete();
		}
		if ((cleanFlag & MP3) != 0) {
			new File(mp3Path).delete();
		}
	}

	/**
	 * Frees the microphone.
	 */
	public void close() {
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}
}
