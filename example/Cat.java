import com.britevel.cli.UnixCommand;

import java.io.IOException;
import java.io.Writer;

/** The README's example: cat, with -n to number the lines and -i[suffix] to edit the files in place.
*/
public class Cat {
	public static void main(String[] argv) throws IOException {
		UnixCommand command = new UnixCommand(Cat.class, "hni::", argv);
		if(command.hasOption("h")) {
			command.getOutputWriter().write(command.getHelp() + "\n");
			command.exit(0);
		}
		command.setEditInPlace(command.getOption("i"));
		int number = 0;
		while(command.hasNext()) {
			command.next();
			Writer out = command.getOutputWriter();
			for(CharSequence line; (line = command.getInputLineReader().readLine()) != null; )
				out.write(command.hasOption("n") ? ++number + "\t" + line : line.toString());
		}
		command.exit(0);
	}
}
