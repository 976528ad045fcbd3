/* Stand-in for Oracle MDS (oracle.mds.query.NameCondition): documents in a folder (and below it, if recursive) whose file name is LIKE a pattern. */
package oracle.mds.query;

import java.util.regex.Pattern;

public class NameCondition extends Condition {

    private final String folder;
    private final Pattern name;
    private final boolean recursive;

    NameCondition(String path, String pattern, boolean recursive) {
        this.folder = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        this.name = Pattern.compile(regex.toString(), Pattern.DOTALL);
        this.recursive = recursive;
    }

    @Override
    boolean matches(DocumentQuery.Candidate doc) {
        int slash = doc.path.lastIndexOf('/');
        String docFolder = doc.path.substring(0, slash);
        boolean inFolder = docFolder.equals(folder) || (recursive && docFolder.startsWith(folder + "/"));
        return inFolder && name.matcher(doc.path.substring(slash + 1)).matches();
    }
}
