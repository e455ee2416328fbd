/*
 * Parses a bracketed call such as f[a,b[c],d] into a tree. The text before the first '[' becomes
 * function and the text up to its matching ']' becomes functionValue. That text is split at
 * top-level commas into args, each parsed again as its own SyntaxScheme. Input with no closed
 * bracket, or with a comma outside the first bracket pair, is kept whole as value.
 */
package nbi.xmlsec.xacml.util;

import java.util.ArrayList;
import java.util.List;

public class SyntaxScheme {

    String function=null;
    String functionValue=null;
    String value=null;
    /**
     * Holds one SyntaxScheme per argument, in source order; it stays empty for plain values and
     * for empty calls such as f[].
     */
    List args=new ArrayList();


    public SyntaxScheme(String expr) {
        parse(expr);
    }


    private void parse(String arg){

        // A string with no bracketed call, or with a bracket that is never closed, leaves function
        // null and becomes a plain value.
        parseFunction(arg,0);

        if(function==null){
            value=arg;
        }else if(functionValue!=null){
            parseArgs(functionValue,0);
        }
    }

    //parse function and arg within []
    private int parseFunction(String src,int begin){
        int r=-1;
        int leftQuareBracket=indexOfOpenBracket(src,begin);
        int leftCharacter=src.indexOf(",", begin);

        // With no comma, the first bracket pair decides: for f[x], function is f and functionValue
        // is x.
        if(leftCharacter<0){
            if(leftQuareBracket>=begin && indexOfClosingBracket(src,leftQuareBracket)!=-1){
                function=src.substring(0,leftQuareBracket);
                int rightQuareBracket=indexOfClosingBracket(src,leftQuareBracket);
                if(rightQuareBracket>leftQuareBracket+1)
                    functionValue=src.substring(leftQuareBracket+1,rightQuareBracket);
                r=rightQuareBracket+1;
            }else{
                r=begin;
            }
        }else {
            if(leftCharacter>leftQuareBracket){     //判断是左方为括号类型
                int closingB=indexOfClosingBracket(src,leftQuareBracket);
                // The comma must lie inside the first bracket pair. In f[a,b] the comma at 3 comes
                // before the ']' at 5, so f is a call. In f[a],b the comma at 4 follows the ']' at
                // 3, so the whole string stays a value.
                if(leftCharacter<closingB){
                    function=src.substring(0,leftQuareBracket);
                    int closingB1=indexOfClosingBracket(src,leftQuareBracket);
                    if(closingB1>leftQuareBracket+1){
                        functionValue=src.substring(leftQuareBracket+1,indexOfClosingBracket(src,leftQuareBracket));
                    }
                    r=leftQuareBracket;
                }else{
                    r=begin;
                }
            }else{
                r=begin;
            }
        }

        return r;
    }

    //parse args which within []  eg1:args=aaa,bbb,ccc eg2:args=aaa,f[aa],ccc eg3:f1[op1,f2,op2]
    private void parseArgs(String src,int begin){
        // stop is the start of the current argument. Each bound is exclusive, and stop skips one
        // character past it to step over the comma. For a,f[x],c the bounds are 1, 6 and 8, giving
        // a, f[x] and c.
        int stop=begin;
        int nextArg=indexOfNextArg(src,begin);


        if(-1==nextArg){
            args.add(new SyntaxScheme(src));
        }else{

            while(nextArg!=-1){
                SyntaxScheme tmp=new SyntaxScheme(src.substring(stop, nextArg));
                args.add(tmp);

                stop=nextArg+1;
                nextArg=indexOfNextArg(src, stop);
            }
        }
    }



    /**
     * Returns the exclusive end of the argument at begin. That end is the next comma, or one past
     * the matching ']' when a bracket pair comes first or encloses that comma, or the string
     * length for the last argument. It is -1 once begin reaches the end.
     */
    private int indexOfNextArg(String src,int begin){
        int r=-1;
        int nextComma=src.indexOf(",", begin);
        int nextBracket=indexOfClosingBracket(src,begin);
        int leftBracket=indexOfOpenBracket(src,begin);

        if((nextBracket==-1 && nextComma==-1)){
            if(src.length()>begin){
                r=src.length();
            }
        }else if(nextBracket==-1){
            r=nextComma;
        }else if(nextComma==-1){
            r=nextBracket+1;
        }else{
            // In f[a,b],c the comma at 3 lies between '[' at 1 and ']' at 5, so it belongs to the
            // nested call and the argument ends at 6.
            if(leftBracket<nextComma && nextComma<nextBracket){
                r=nextBracket+1;
            }else if (nextComma<nextBracket){
                r=nextComma;
            }else{
                r=nextBracket+1;
            }
        }
        return r;
    }

    /**
     * Finds whichever of '[' or ']' occurs first at or after begin, or -1 if neither does.
     */
    private int indexOfNextBracket(String src,int begin){
        int r=-1;
        int lindex=src.indexOf("[", begin);
        int rindex=src.indexOf("]", begin);
        if(lindex==-1){
            r=rindex;
        }else if(rindex==-1){
            r=lindex;
        }else{
            r=Math.min(lindex, rindex);
        }
        return r;
    }
    private int indexOfOpenBracket(String src,int begin){
        return src.indexOf("[", begin);
    }

    /**
     * Returns the ']' matching the first bracket at or after begin by counting depth, or -1 when
     * no bracket follows or it is never closed; a leading ']' is returned as is.
     */
    private int indexOfClosingBracket(String src,int begin){
        int r=-1;
        int length=src.length();
        int lBracket=0;
        int rBracket=0;
        int bracket=indexOfNextBracket(src,begin);
        if(bracket!=-1){
            if(src.charAt(bracket)=='['){
                lBracket++;
            }else if(src.charAt(bracket)==']'){
                rBracket++;
            }
            // For a[b[c]]d from 1, the depth counts reach 2 and 2 at index 6.
            while(lBracket>rBracket){
                if(bracket<length){
                    bracket++;
                    bracket=indexOfNextBracket(src,bracket);
                }else{
                    break;
                }
                if(bracket==-1){
                    break;
                }else if(src.charAt(bracket)=='['){
                    lBracket++;
                }else if(src.charAt(bracket)==']'){
                    rBracket++;
                }
            }
            if(bracket<length){
                r=bracket;
            }
        }
        return r;
    }




    public String getFunction() {
    	return function;
    }
    /**
     * Gives the function name up to its first hyphen, e.g. string for string-equal, or null
     * without a function or hyphen.
     */
    public String getFunctionType() {
        String funcType=null;
        if(function!=null) {
            int index=function.indexOf("-");
            if(index!=-1) {
                funcType=function.substring(0, index);
            }
        }

        return funcType;
    }
    public String getFunctionValue() {
    	return functionValue;
    }
	public List getArgs() {
		return args;
	}
    public String getValue() {
    	return value;
    }


}
