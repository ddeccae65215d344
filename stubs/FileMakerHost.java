// Plays FileMaker's part, the host that loads the plug-in, which is not rebuilt here: it creates WebAssistant
// and reads calculations from standard input, one a line, such as
//     WAGetURL ( http://127.0.0.1:8000/page ; type=text )
// Arguments are separated by ';', trimmed, and unquoted; "@path" is a container holding that local file.
// Each call prints its result: text, a number, a container as its file name and byte count, nothing for a
// function without a result, and '?' for a call that raised an error.

import com.nortetix.fmkit.types.FMBinary;
import com.nortetix.fmkit.types.FMData;
import com.nortetix.fmkit.types.FMType;
import com.nortetix.webassistant.WebAssistant;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;

public class FileMakerHost {
    public static void main(String[] args) throws IOException {
        WebAssistant plugin = new WebAssistant();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            int open = line.indexOf('(');
            String name = (open == -1 ? line : line.substring(0, open)).trim();
            String[] texts = open == -1 ? new String[0] : line.substring(open + 1, line.lastIndexOf(')')).split(";");
            FMData[] arguments = new FMData[texts.length];
            for (int i = 0; i < texts.length; i++) {
                String text = texts[i].trim().replaceAll("^\"(.*)\"$", "$1");
                if (text.startsWith("@")) {
                    File file = new File(text.substring(1));
                    arguments[i] = new FMData(FMBinary.fmBinaryForData(Files.readAllBytes(file.toPath()), file.getName(), null, null));
                } else {
                    arguments[i] = new FMData(text);
                }
            }
            FMType[] result = new FMType[1];
            if (plugin.callFunction(name, arguments, result) != 0) {
                System.out.println("?");
            } else if (result[0] != null) {
                System.out.println(result[0].toString().replace('\r', '\n'));
            }
        }
    }
}
