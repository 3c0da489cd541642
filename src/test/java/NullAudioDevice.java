import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * A stand-in for a sound device, for test machines that have none: one mixer whose output lines
 * take the audio and drop it at the pace that it would play. With it the host's MIDI players open,
 * so the game's sound control plays for real. Registered in META-INF/services for the tests only.
 */
public class NullAudioDevice extends MixerProvider
{
	/**
	 * Mixer.Info's constructor is protected, hence the empty subclass.
	 */
	private static final Mixer.Info INFO = new Mixer.Info("Null audio device", "tests", "drops its audio", "1") {};

	public Mixer.Info[] getMixerInfo()
	{
		return new Mixer.Info[] {INFO};
	}

	public Mixer getMixer(Mixer.Info info)
	{
		// The only format offered is 44100 Hz, 16 bit, stereo, signed, little-endian, so one frame
		// is 4 bytes.
		DataLine.Info lineInfo = new DataLine.Info(SourceDataLine.class, new AudioFormat(44100, 16, 2, true, false));
		return (Mixer)proxy(Mixer.class, (self, method, args) -> {
			switch (method.getName())
			{
				case "getMixerInfo": return INFO;
				case "getLineInfo": return new Line.Info(Mixer.class);
				case "getSourceLineInfo": return new Line.Info[] {lineInfo};
				case "getTargetLineInfo": return new Line.Info[0];
				// Only output lines are supported; a request for a target line or a clip is
				// refused.
				case "isLineSupported": return SourceDataLine.class.isAssignableFrom(((Line.Info)args[0]).getLineClass());
				// Every getLine gives a new line with its own format, position and open flag.
				case "getLine": return line(lineInfo);
				// -1 means no limit on the number of lines.
				case "getMaxLines": return -1;
				case "getSourceLines": case "getTargetLines": return new Line[0];
				case "getControls": return new Control[0];
				default: return null;
			}
		});
	}

	/** An output line that drops what it is given, as slowly as it would play. */
	private static SourceDataLine line(DataLine.Info info)
	{
		// One-element arrays hold the state that the handler changes, because a lambda can only
		// capture effectively final locals.
		AudioFormat[] format = {info.getFormats()[0]};
		long[] frames = {0};
		boolean[] open = {false};
		return (SourceDataLine)proxy(SourceDataLine.class, (self, method, args) -> {
			switch (method.getName())
			{
				case "open":
					// open() with no arguments keeps the default format; open(format) or
					// open(format, size) replaces it.
					if (args != null && args.length > 0) format[0] = (AudioFormat)args[0];
					open[0] = true;
					return null;
				case "close": open[0] = false; return null;
				case "isOpen": case "isActive": case "isRunning": return open[0];
				case "getFormat": return format[0];
				case "getLineInfo": return info;
				// This always reports room for 4096 frames (16384 bytes at 4 bytes a frame), so a
				// writer never waits for space and only write sets the pace.
				case "getBufferSize": case "available": return 4096 * format[0].getFrameSize();
				case "write":
				{
					int length = (Integer)args[2];
					// Bytes of a partial frame count in the returned length but do not move the
					// position.
					int count = length / format[0].getFrameSize();
					frames[0] += count;
					// Sleeps as long as the frames would play: 17640 bytes are 4410 frames, which
					// take 100 ms at 44100 Hz.
					Thread.sleep((long)(1000 * count / format[0].getFrameRate()));
					return length;
				}
				case "getFramePosition": return (int)frames[0];
				case "getLongFramePosition": return frames[0];
				case "getMicrosecondPosition": return (long)(frames[0] * 1000000 / format[0].getFrameRate());
				case "getLevel": return -1f;
				case "getControls": return new Control[0];
				case "isControlSupported": return false;
				default: return null;
			}
		});
	}

	/** Implements an interface by a handler; what the handler leaves out answers null, false or 0. */
	private static Object proxy(Class<?> type, InvocationHandler handler)
	{
		return Proxy.newProxyInstance(NullAudioDevice.class.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
			// Equality and hashCode go by identity, so the handlers never see these calls.
			if (method.getName().equals("equals")) return self == args[0];
			if (method.getName().equals("hashCode")) return System.identityHashCode(self);
			if (method.getName().equals("toString")) return type.getSimpleName();
			Object result = handler.invoke(self, method, args);
			Class<?> returns = method.getReturnType();
			// A null answer to a primitive return type would make the proxy throw, so false, 0L,
			// 0f or an int 0 is returned instead.
			if (result != null || !returns.isPrimitive() || returns == void.class) return result;
			return (returns == boolean.class) ? (Object)false : (returns == long.class) ? (Object)0L
				: (returns == float.class) ? (Object)0f : (Object)0;
		});
	}
}
