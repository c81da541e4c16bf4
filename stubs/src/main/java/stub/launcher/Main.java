package stub.launcher;

/**
 * Stand-in for the Eclipse launcher jar (org.eclipse.equinox.launcher_*.jar), which the code runs
 * as "java -jar launcher -application ID ...". The p2 publisher and PDE build applications are the
 * host's and are not rebuilt: this main reports the application and its arguments and exits 0.
 */
public class Main {

	public static void main(String[] args) {
		String application = null;
		for (int i = 0; i + 1 < args.length; i++) {
			if ("-application".equals(args[i])) {
				application = args[i + 1];
			}
		}
		System.out.println("Stand-in launcher: application " + application);
		System.out.println("Stand-in launcher: arguments " + String.join(" ", args));
	}
}
