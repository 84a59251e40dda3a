/*
 * Splits slash-separated path strings with lastIndexOf into extension, file name and parent parts,
 * and parses an int with a fallback; nothing here touches the file system.
 */
package app.paths;

public abstract class PathUtils {
    /**
     * Takes the text after the last dot, so "a/b.tar.gz" gives "gz"; a path with no dot gives "".
     */
    public static String getExtension(String path) {
        String ext = "";
        int pos = path.lastIndexOf(".");
        if (pos != -1) {
            ext = path.substring(pos + 1);
        }
        return ext;
    }

    /**
     * A path with no slash gives "", not the path itself.
     */
    public static String getFileName(String path) {
        String filename= "";
        int pos = path.lastIndexOf("/");
        if (pos != -1) {
            filename = path.substring(pos + 1, path.length());
        }
        return filename;
    }

    /**
     * For "/a" the slash is at index 0, so the result is "".
     */
    public static String getParentPath(String path) {
        String parent_path = "";
        int pos = path.lastIndexOf("/");
        if (pos != -1) {
            parent_path = path.substring(0, pos);
        }
        //return empty string if no more parent
        return  parent_path;
    }

    /**
     * A null or non-numeric string makes parseInt throw NumberFormatException, so defval comes
     * back.
     */
    public static int parseIntOrDefault(String str, int defval) {
        int ret = defval;
        try  {
            ret = Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            ret = defval;
        }
        return ret;
    }

    public static String getDirectoryPath(String path) {
        String res = path;
        int pos = path.lastIndexOf("/");
        if( pos != -1 ) {
            // "/a" keeps the root "/", while a path with no slash is returned unchanged.
            if( pos == 0 ) { //there is only 1 slash
                res= path.substring(0,1);
            } else {
                res= path.substring(0,pos);
            }
        }
        return  res;
    }
}
