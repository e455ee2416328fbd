package nbi.xmlsec.configuration.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.Configuration;

public class ConfigurationUtil {

    /**
     * One subset per repeated element at key, counted by its class attributes, e.g. each
     * PolicyFinder.PolicyFinderModule of a PolicyManager; empty when there is none.
     */
    public static List<Configuration> getSubsets(Configuration config, String key) {
        List<Configuration> subsets = new ArrayList<Configuration>();
        int count = config.getList(key + "[@class]").size();
        for (int i = 0; i < count; i++) {
            subsets.add(config.subset(key + "(" + i + ")"));
        }
        return subsets;
    }
}
