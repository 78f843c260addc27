/*
 * STAND-IN for the composition engine program, which cannot be had here. EngineImpl starts it as
 * the engine program: "java stubs/StandInEngine.java <publication file>".
 *
 * It prints "PORT n" (its job port on this machine), "READY", and then its messages, one a line:
 * "TYPE PREFIX CODE TEXT". It takes jobs on the port, several on one connection or one on each,
 * each job being lines "KEYWORD value" ended by "RUN": INPUT, PUBLICATION (any number; the
 * publication it was started with when none), PRINT, JOURNAL, DIJ (output files) and
 * SUBSTITUTION. Each record (line) of the input is composed into a document with each
 * publication: a publication is text in which {n} stands for the record's n-th comma-separated
 * field and {S} for the substitution value. The journal has a line a document; the DIJ has each
 * document's number, offset and length in the print output. It ends when its standard input
 * closes.
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInEngine {
	private static final Pattern FIELD = Pattern.compile("\\{(\\d+|S)\\}");

	public static void main(String[] args) throws IOException {
		String publication = args[0];
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread parent = new Thread(() -> {
			try {
				while (System.in.read() >= 0) {
				}
			} catch (IOException e) {
			}
			System.exit(0);
		});
		parent.setDaemon(true);
		parent.start();

		say("PORT " + server.getLocalPort());
		say("READY");
		while (true) {
			try (Socket socket = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				Map<String, List<String>> job = new HashMap<>();
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					if (line.equals("RUN")) {
						run(publication, job);
						job = new HashMap<>();
					} else {
						String[] words = line.split(" ", 2);
						job.computeIfAbsent(words[0], k -> new ArrayList<>()).add(words.length > 1 ? words[1] : "");
					}
				}
			}
		}
	}

	static void run(String publication, Map<String, List<String>> job) {
		String input = first(job, "INPUT");
		String substitution = first(job, "SUBSTITUTION");
		say("OTHER ENG 0100I Composing " + input);
		try {
			List<String> publications = new ArrayList<>();
			for (String path : job.getOrDefault("PUBLICATION", Collections.singletonList(publication))) {
				publications.add(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
			}
			List<String> records = Files.readAllLines(Paths.get(input), StandardCharsets.UTF_8);

			ByteArrayOutputStream print = new ByteArrayOutputStream();
			StringBuilder journal = new StringBuilder();
			StringBuilder dij = new StringBuilder();
			int documents = 0;
			for (int i = 0; i < records.size(); i++) {
				if (records.get(i).trim().isEmpty()) {
					say("OTHER ENG 0201W Record " + (i + 1) + " is blank");
					continue;
				}
				String[] fields = records.get(i).split(",");
				int offset = print.size();
				for (String text : publications) {
					print.write(compose(text, fields, substitution).getBytes(StandardCharsets.UTF_8));
				}
				documents++;
				journal.append("Document ").append(documents).append(": ").append(fields[0]).append('\n');
				dij.append(documents).append(' ').append(offset).append(' ').append(print.size() - offset).append('\n');
			}
			if (documents == 0) {
				throw new IOException(input + " has no record");
			}

			write(job, "PRINT", print.toByteArray());
			write(job, "JOURNAL", journal.toString().getBytes(StandardCharsets.UTF_8));
			write(job, "DIJ", dij.toString().getBytes(StandardCharsets.UTF_8));
			say("SUCCESS ENG 0146I Job complete, " + documents + " documents");
		} catch (IOException | RuntimeException e) {
			say("FAILURE ENG 0301A Input cannot be read: " + e);
		}
	}

	static String compose(String text, String[] fields, String substitution) {
		Matcher matcher = FIELD.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String name = matcher.group(1);
			String value;
			if (name.equals("S")) {
				value = (substitution == null) ? "" : substitution;
			} else {
				int index = Integer.parseInt(name) - 1;
				value = (index < fields.length) ? fields[index].trim() : "";
			}
			matcher.appendReplacement(result, Matcher.quoteReplacement(value));
		}
		return matcher.appendTail(result).toString();
	}

	static void write(Map<String, List<String>> job, String type, byte[] data) throws IOException {
		for (String path : job.getOrDefault(type, Collections.emptyList())) {
			Files.write(Paths.get(path), data);
		}
	}

	static String first(Map<String, List<String>> job, String keyword) {
		List<String> values = job.get(keyword);
		return (values == null) ? null : values.get(0);
	}

	static synchronized void say(String line) {
		System.out.println(line);
		System.out.flush();
	}
}
