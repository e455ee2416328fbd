package nbi.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    /**
     * All directories below dir, at any depth (not dir itself); empty when dir is missing.
     */
    public static List findSubDirectories(File dir) {
        List result = new ArrayList();
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    result.add(files[i]);
                    result.addAll(findSubDirectories(files[i]));
                }
            }
        }
        return result;
    }
}
