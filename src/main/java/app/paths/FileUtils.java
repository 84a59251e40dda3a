package app.paths;

import android.os.Environment;
import android.util.Log;

import com.norritec.fm.FileEntry;

import java.io.File;
import java.util.ArrayList;

/**
 * Static file and folder helpers that work on path strings.
 */
public abstract class FileUtils {


    // check if external storage is mounted or not.
    public static boolean isExternalStorageMounted() {
        // check whether SDCard is mounted or not.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }


    // rename file. return 0=OK ; -1= source not found ; -2=new file_name exist ; -3=rename failed ;
    // src and des are files that include the path.
    // only filename will be changed.
    public static int renameFile(String src, String des) {
        if (exists(src) == false) {
            return -1;
        }

        if (exists(des) == true) {
            return -2;
        }

        File f1 = new File(src);
        File f2 = new File(des);

        if (!f1.renameTo(f2)) return -3;
        return 0;
    }


    // delete a file. return false on error.
    public static boolean deleteFile(String src) {
        if (exists(src) == false) {
            return false;
        }

        File f = new File(src);
        return f.delete();

    }


    // return file/folder existence.
    public static boolean exists(String dir) {
        File f = new File(dir);

        return f.exists();
    }


    //check dir is a folder or file
    public static boolean isDirectory(String path) {
        File f = new File(path);

        return f.isDirectory();
    }


    // get a list of files and folder in the parent dir
    public static void listFiles(String parent, String filterby,
                                 ArrayList<String> exclude_name, ArrayList<FileEntry> list) {

        String[] exts = filterby.split(",");
        list.clear();

        // 1.1 if folder not exist then create folder
        File folder = new File(parent);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // 1.2 get all files in the folder
        File[] fileList = null;
        fileList = folder.listFiles();

        // listFiles returns null when parent is not a folder or cannot be read.
        if (fileList == null) {
            Log.v("SDCard", "FileList[] =null");
        } else {

            for (File file : fileList) {
                FileEntry entry = new FileEntry();
                String name = file.getName();
                boolean accept = false;
                boolean excluded = false;

                if (filterby.compareToIgnoreCase("*.*") == 0) {
                    accept = true;
                } else {
                    String ext = PathUtils.getExtension(name);
                    for (int i = 0; i < exts.length; i++) {
                        if (ext.compareToIgnoreCase(exts[i]) == 0) {
                            accept = true;
                            break;
                        }
                    }
                }

                // 2. remove all name that appear in exclude_name
                for (int ex = 0; ex < exclude_name.size(); ex++) {
                    if (name.compareToIgnoreCase(exclude_name.get(ex)) == 0) {
                        accept = false;
                        excluded = true;
                        break;
                    }
                }


                // 2. if file, then get name and size
                // 3. if a folder, then get folder name and files
                File f = new File(file.getAbsolutePath());
                if (f.isDirectory()) {
                    f = new File(file.getAbsolutePath());
                    File[] files = f.listFiles();
                    if (files != null && f.canRead() && !excluded) {
                        entry.setFolder(name, file.lastModified(), files.length);
                        list.add(entry);
                    }

                } else {
                    if (accept == true) {
                        entry.setFile(name, file.lastModified(), file.length());
                        list.add(entry);
                    }
                }
            }
        }

    }
}
