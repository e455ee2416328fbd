/*
 * Static helpers that read TargetMatch entries from a Sun XACML Target by category.
 * getTargetMatchList flattens a category's nested match lists into one list. The index-based
 * accessors then pick one entry from that list and read its value, evaluatable or function.
 */
package nbi.xmlsec.xacml.util;

import com.sun.xacml.Target;
import com.sun.xacml.TargetMatch;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.cond.Evaluatable;
import com.sun.xacml.cond.Function;

import java.util.ArrayList;
import java.util.List;

public class TargetUtil {
    /**
     * index counts across the flattened list, so it must be below getTargetMatchSize for the same
     * type. An entry whose getType differs from MATCH_TYPE yields null.
     */
    public static TargetMatch getTargetMatch(Target target,int MATCH_TYPE, int index){
        TargetMatch match = null;
        List targetMatchList = getTargetMatchList(target,MATCH_TYPE);
        if(targetMatchList!=null)
            match = (MATCH_TYPE == ((TargetMatch)targetMatchList.get(index)).getType()?
                    (TargetMatch)targetMatchList.get(index) : null);

        return match;
    }
    /**
     * Only SUBJECT, RESOURCE and ACTION select a list; other types give null. Each element is a
     * list of TargetMatch, and all of them are concatenated in order into a new list.
     */
    public static List getTargetMatchList(Target target,int MATCH_TYPE){
        List targetMatchList = null;
        switch (MATCH_TYPE)
        {
            case TargetMatch.SUBJECT:
                targetMatchList =target.getSubjects();
                break;
            case TargetMatch.RESOURCE:
                targetMatchList = target.getResources();
                break;
            case TargetMatch.ACTION:
                targetMatchList = target.getActions();
                break;
            default:
                break;

        }
        if(targetMatchList!=null){
            List l = new ArrayList();
            for(int i=0;i<targetMatchList.size();++i) {
                List list = (List)targetMatchList.get(i);
                l.addAll(list.subList(0, list.size()));
            }
            targetMatchList = l;
        }

        return targetMatchList;
    }
    public static int getTargetMatchSize(Target target,int MATCH_TYPE) {
        int size=0;
        if(getTargetMatchList(target,MATCH_TYPE)!=null) size=getTargetMatchList(target,MATCH_TYPE).size();
        return size;
    }

    /**
     * This and the next two accessors dereference getTargetMatch directly, so index and MATCH_TYPE
     * must select an existing entry of that type.
     */
    public static AttributeValue getTargetMatchValue(Target target,int MATCH_TYPE, int index) {
        return getTargetMatch(target,MATCH_TYPE,index).getMatchValue();
    }
    public static Evaluatable getTargetMatchEvaluatable(Target target,int MATCH_TYPE, int index) {
        return getTargetMatch(target,MATCH_TYPE, index).getMatchEvaluatable();
    }

    public static Function getTargetMatchFunction(Target target,int MATCH_TYPE, int index) {
        return getTargetMatch(target,MATCH_TYPE, index).getMatchFunction();
    }

    /**
     * A target is empty when it is null or all three category lists are null; any non-null list
     * counts, even an empty one.
     */
    public static boolean isEmpty(Target target){
        boolean b=true;
        if(target!=null){
            if(target.getSubjects()!=null||target.getResources()!=null||target.getActions()!=null)
                b=false;
        }
        return b;
    }
}
