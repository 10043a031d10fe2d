/*
 * Mixes two raw 16-bit PCM files into one output file and encodes PCM data into AAC files.
 * composeAudio first writes a lead-in from one input alone, chosen by the sign of beginTime. It
 * then mixes both inputs chunk by chunk, reopening audioFile whenever it runs out so that it
 * repeats under srcFile until srcFile ends. The static flags AudioManager.UseJni and
 * Variable.isBigEnding pick the sample helpers and the byte order, and AudioManager.BeautyAudio
 * turns on the fade. The two encode methods each push chunks through their own AACEncoder and
 * close it in a finally block.
 */
package com.dianping.video.audio;

import android.util.Log;

import com.dianping.video.audio.manager.AudioManager;
import com.dianping.video.util.AACEncoder;
import com.dianping.video.util.AudioUtils;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.FileUtil;
import com.dianping.video.util.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class AudioEngine {
    private static final String Tag = "AudioEngine";

    // 两个音频流按权重混合到一起
    // composeAudioOutputStream 输出
    // composeAudioInputStream1和composeAudioInputStream2 需要合成的两路音频输入
    // weight1 composeAudioInputStream1占的权重
    // weight2 composeAudioInputStream2占的权重
    public static boolean composeAudio(String srcFile, String audioFile, String variableFile, boolean deleteSourceFile, float weight1, float weight2, int beginTime) {
        // beginTime is a byte offset. A negative value plays that many bytes of audioFile alone
        // before srcFile starts, a positive value plays that many bytes of srcFile alone before
        // audioFile joins, and zero mixes from the start.
        boolean f1Ended = false;
        boolean f2Ended = false;
        boolean ret = false;

        // Number of 16-bit samples in the chunk about to be written; the write checks after both
        // loops read it.
        int total2idx = 0;

        // Bytes already written to the output; the fade uses this count to find where the chunk
        // falls.
        long currLen = 0;

        // The expression works out to 1024 (2048 * 44100 / 88200), so each read takes at most 1024
        // bytes, which is 512 samples.
        int sampleRate = 1024 * 2 * 44100 / 88200;

        byte[] bytes1 = new byte[sampleRate];
        byte[] bytes2 = new byte[sampleRate];
        byte[] mixbytes = new byte[sampleRate * 4];

        // 512 slots, one per sample of a full 1024-byte chunk.
        short[] shortsMix = new short[sampleRate / 2];

        FileInputStream composeAudioInputStream1 = FileUtil.getFileInputStreamFromFile(srcFile);
        FileInputStream composeAudioInputStream2 = FileUtil.getFileInputStreamFromFile(audioFile);
        FileOutputStream composeAudioOutputStream = FileUtil.getFileOutputStreamFromFile(variableFile);

        // 第一路RawData长度
        long f1Len = new File(srcFile).length();

        try {
            // Lead-in loop: it runs only while beginTime is nonzero. Each pass writes one chunk
            // from a single input and moves beginTime toward zero, then hands over to the mixing
            // loop once beginTime reaches zero.
            while (!f1Ended && !f2Ended) {
                int size1 = 0;
                int size2 = 0;

                if (beginTime < 0) {
                    size2 = composeAudioInputStream2.read(bytes2);

                    // Halving drops an odd trailing byte. At end of stream read returns -1, and -1
                    // / 2 is 0 in Java, so no samples are produced.
                    total2idx = size2 / 2;
                    // Lead-in bytes lengthen the output, so they are added to the length that the
                    // fade-out is measured against.
                    f1Len += total2idx * 2;

                    int idx = 0;
                    while (idx < total2idx) {
                        short maxp = AudioManager.UseJni ? AudioUtils.getShort(bytes2[idx * 2], bytes2[idx * 2 + 1], Variable.isBigEnding) : CommonUtil.getShort(bytes2[idx * 2], bytes2[idx * 2 + 1], Variable.isBigEnding);
                        shortsMix[idx] = (short) (((float) maxp) * weight2);
                        idx++;
                    }

                    // Reads come in whole chunks, so the lead-in rounds up. For example, beginTime
                    // -1500 becomes -476 after one 1024-byte read and 548 after the next, which is
                    // then clamped to 0, giving 2048 lead-in bytes.
                    beginTime += size2;
                    // If audioFile ends during the lead-in, the mixing loop later reads it at end
                    // of stream and reopens it.
                    if (size2 < 0) {
                        f2Ended = true;
                        break;
                    }

                    if (beginTime >= 0) {
                        beginTime = 0;
                    }
                } else if (beginTime > 0) {
                    // srcFile plays alone for the first beginTime bytes, scaled by weight1, with
                    // the same whole-chunk rounding as the negative branch.
                    size1 = composeAudioInputStream1.read(bytes1);

                    total2idx = size1 / 2;

                    int idx = 0;
                    while (idx < total2idx) {
                        short maxp = AudioManager.UseJni ? AudioUtils.getShort(bytes1[idx * 2], bytes1[idx * 2 + 1], Variable.isBigEnding) : CommonUtil.getShort(bytes1[idx * 2], bytes1[idx * 2 + 1], Variable.isBigEnding);
                        shortsMix[idx] = (short) (((float) maxp) * weight1);
                        idx++;
                    }

                    beginTime -= size1;
                    // If srcFile ends here, the mixing loop's first read also returns -1 and stops
                    // at once.
                    if (size1 < 0) {
                        f1Ended = true;
                        break;
                    }

                    if (beginTime <= 0) {
                        beginTime = 0;
                    }
                } else {
                    break;
                }

                if (total2idx > 0) {
                    if (AudioManager.UseJni)
                        AudioUtils.shorts2bytes(shortsMix, total2idx, mixbytes, Variable.isBigEnding);
                    else
                        CommonUtil.shorts2bytes(shortsMix, total2idx, mixbytes, Variable.isBigEnding);

                    composeAudioOutputStream.write(mixbytes, 0, total2idx * 2);
                    currLen += total2idx * 2;
                }
            }

            // The loop exits only through the size1 < 0 break: f1Ended is never set inside it, and
            // the condition stays true while f1Ended is false.
            while (!f1Ended || !f2Ended) {
                int size1 = composeAudioInputStream1.read(bytes1);
                int size2 = composeAudioInputStream2.read(bytes2);
                // size bounds the bytes present in both buffers and sizeLarge the bytes present in
                // either. A -1 from audioFile makes size -1, so no samples are mixed and the
                // srcFile chunk is copied alone.
                int size = Math.min(size1, size2);
                int sizeLarge = Math.max(size1, size2);

                if (size1 < 0) {
                    break;
                }

                if (size2 < 0) {
                    f2Ended = true;
                    composeAudioInputStream2.close();
                    // Reopening restarts audioFile from its first byte, so it loops under a longer
                    // srcFile; the chunk read at its end contributes nothing.
                    composeAudioInputStream2 = FileUtil.getFileInputStreamFromFile(audioFile);
                }

                int idx = 0;

                int total1idx = size / 2;
                total2idx = sizeLarge / 2;

                while (idx < total1idx) {
                    shortsMix[idx] = AudioManager.UseJni ? AudioUtils.weightShort(bytes1[idx * 2], bytes1[idx * 2 + 1], bytes2[idx * 2], bytes2[idx * 2 + 1], weight1, weight2, Variable.isBigEnding) : CommonUtil.weightShort(bytes1[idx * 2], bytes1[idx * 2 + 1], bytes2[idx * 2], bytes2[idx * 2 + 1], weight1, weight2, Variable.isBigEnding);
                    idx++;
                }

                // The tail of the longer read is copied from that input alone with its own weight.
                // For example, 1024 bytes from srcFile and 300 from audioFile mix 150 samples and
                // copy the remaining 362 samples from srcFile.
                if (size1 > size2) {
                    while (idx < total2idx) {
                        short maxp = AudioManager.UseJni ? AudioUtils.getShort(bytes1[idx * 2], bytes1[idx * 2 + 1], Variable.isBigEnding) : CommonUtil.getShort(bytes1[idx * 2], bytes1[idx * 2 + 1], Variable.isBigEnding);
                        shortsMix[idx] = (short) (((float) maxp) * weight1);
                        idx++;
                    }
                } else if (size1 < size2) {
                    while (idx < total2idx) {
                        short maxp = AudioManager.UseJni ? AudioUtils.getShort(bytes2[idx * 2], bytes2[idx * 2 + 1], Variable.isBigEnding) : CommonUtil.getShort(bytes2[idx * 2], bytes2[idx * 2 + 1], Variable.isBigEnding);
                        shortsMix[idx] = (short) (((float) maxp) * weight2);
                        idx++;
                    }
                }

                if (total2idx > 0) {
                    if (AudioManager.BeautyAudio) {
                        // 每秒字节数，开头和结尾各淡入淡出半秒
                        int amp = 88200;
                        // currLen counts bytes written before this chunk, so one factor scales the
                        // whole chunk and the ramp moves in steps. Example: currLen 22050 gives
                        // 0.5. Near the end, currLen = f1Len - 22050 also gives 0.5. The fade-out
                        // is measured against srcFile's length plus any audioFile lead-in bytes,
                        // which currLen also includes.
                        if (currLen < (amp >> 1)) {
                            float proportion = currLen * 1.0f / (amp >> 1);
                            CommonUtil.scaleShorts(shortsMix, proportion);
                        } else if (currLen > f1Len - (amp >> 1)) {
                            float proportion = 1f - 1.0f * (currLen - (f1Len - (amp >> 1))) / (amp >> 1);
                            CommonUtil.scaleShorts(shortsMix, proportion);
                        }
                    }

                    if (AudioManager.UseJni)
                        AudioUtils.shorts2bytes(shortsMix, total2idx, mixbytes, Variable.isBigEnding);
                    else
                        CommonUtil.shorts2bytes(shortsMix, total2idx, mixbytes, Variable.isBigEnding);

                    composeAudioOutputStream.write(mixbytes, 0, total2idx * 2);
                    currLen += total2idx * 2;
                }
            }

            // Reached only when neither loop threw; any exception skips this line and the method
            // returns false.
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getLogManager().addLog(e);
        }

        // The output is closed before the inputs are deleted or closed.
        try {
            composeAudioOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both inputs are deleted whether or not the mixing succeeded.
        if (deleteSourceFile) {
            FileUtil.deleteFile(srcFile);
            FileUtil.deleteFile(audioFile);
        }

        try {
            composeAudioInputStream1.close();
            composeAudioInputStream2.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Feeds the PCM file to the encoder in 4096-byte chunks and writes each encoded result as it
     * comes back. The method returns true only if the whole input was read and the output flushed
     * without an exception. If creating a missing output file fails, the failure is only printed;
     * FileOutputStream then creates or truncates the file itself.
     */
    public static boolean encodeAacFromPcm(String pcmPath, String aacPath) {
        boolean ret = false;


        File pcmFile = new File(pcmPath);
        File aacFile = new File(aacPath);
        if (!aacFile.exists()) {
            try {
                aacFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        AACEncoder encoder = new AACEncoder();

        byte[] buffer = new byte[4096];
        int readSize = 0;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;


        try {
            inputStream = new FileInputStream(pcmFile);
            outputStream = new FileOutputStream(aacFile);

            while (true) {
                readSize = inputStream.read(buffer);
                if (-1 == readSize) {
                    break;
                }
                // The last, shorter chunk is copied to its exact length so the encoder does not
                // see bytes left in buffer from the previous read; full chunks pass the shared
                // buffer itself.
                byte[] result = encoder.encode(readSize < buffer.length ? Arrays.copyOf(buffer, readSize) : buffer);
                Log.d("encodeAACFromPCM", "read size=" + readSize + " result size=" + result.length);
                outputStream.write(result);
            }
            outputStream.flush();

            ret = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogManager.getLogManager().addLog(e);
        } catch (IOException e) {
            e.printStackTrace();
            LogManager.getLogManager().addLog(e);
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getLogManager().addLog(e);
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The encoder is closed on every path, after both streams.
            encoder.close();
        }
        return ret;
    }

    /**
     * Encodes bytesNum bytes of zero-valued PCM into an AAC file in 4096-byte pieces. New Java
     * byte arrays start as zeros, so no input file is read.
     */
    public static boolean encodeEmptyAacFile(String aacPath, long bytesNum) {
        boolean ret = false;


        File aacFile = new File(aacPath);
        if (!aacFile.exists()) {
            try {
                aacFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        AACEncoder encoder = new AACEncoder();

        int maxLen = 4096;
        byte[] buffer = new byte[maxLen];
        int readSize = 0;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;


        try {
            outputStream = new FileOutputStream(aacFile);
            long remainLen = bytesNum;
            while (true) {
                // Only the final piece is shortened: bytesNum 10000 gives pieces of 4096, 4096 and
                // 1808. With bytesNum 0, a single empty piece is encoded. A negative count throws
                // while allocating the array, and the catch makes the method return false.
                if (remainLen < maxLen) {
                    buffer = new byte[(int) remainLen];
                }
                byte[] result = encoder.encode(buffer);
                Log.d("encodeAACFromPCM", "read size=" + readSize + " result size=" + result.length);
                outputStream.write(result);
                // The full maxLen is subtracted even after a short piece, so remainLen drops to
                // zero or below and the loop ends.
                remainLen = remainLen - maxLen;
                if (remainLen <= 0) {
                    break;
                }
            }
            outputStream.flush();

            ret = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogManager.getLogManager().addLog(e);
        } catch (IOException e) {
            e.printStackTrace();
            LogManager.getLogManager().addLog(e);
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getLogManager().addLog(e);
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            encoder.close();
        }
        return ret;
    }

}
