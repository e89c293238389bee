package com.ixdelix;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start harness (not a test): starts the app in Robolectric as Android does, or one screen with
 * string extras, then takes steps from the arguments or standard input and prints the screen after
 * each. Usage: ./start [-u phone password] [-n .Screen [-e key value]...] [step]...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHarness {

	/** The arguments reach the test through a property: Robolectric loads this class again. */
	private static final String ARGS = "harness.args";

	public static void main(String[] args) {
		System.setProperty(ARGS, String.join("\u0001", args));
		Result result = JUnitCore.runClasses(StartHarness.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED: " + failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		String joined = System.getProperty(ARGS, "");
		List<String> args = new ArrayList<String>(joined.isEmpty() ? Arrays.<String>asList()
				: Arrays.asList(joined.split("\u0001")));
		Phone phone = new Phone(System.out);
		if (args.size() >= 3 && args.get(0).equals("-u")) {
			Phone.login(args.get(1), args.get(2));
			args = args.subList(3, args.size());
		}
		if (args.size() >= 2 && args.get(0).equals("-n")) {
			String screen = args.get(1);
			args = args.subList(2, args.size());
			List<String> extras = new ArrayList<String>();
			while (args.size() >= 3 && args.get(0).equals("-e")) {
				extras.add(args.get(1));
				extras.add(args.get(2));
				args = args.subList(3, args.size());
			}
			phone.start(screen, extras.toArray(new String[0]));
		} else {
			phone.launch();
		}
		System.out.print(phone.screen());
		List<String> steps = new ArrayList<String>(args);
		if (steps.isEmpty() && System.console() == null) {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					steps.add(line);
				}
			}
		}
		for (String step : steps) {
			System.out.println("> " + step);
			try {
				phone.step(step);
			} catch (RuntimeException e) {
				System.out.println("step failed: " + e);
			}
			System.out.print(phone.screen());
		}
	}
}
