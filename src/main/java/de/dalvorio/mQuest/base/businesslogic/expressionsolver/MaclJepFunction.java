package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.acl.IElementChecker;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;
import de.dalvorio.mQuest.mese.persist.strlst.IAclMultiValueObject;

import java.util.Hashtable;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * JEP function with four arguments: ACL macro name, expression text, filter value and a 1-based
 * column index. It pushes the number of auto-completion entries whose column equals the filter
 * value.
 */
public class MaclJepFunction extends PostfixMathCommand {

    public static final int NUMBER_OF_FUNCTION_PARAMS = 4;
    private static final String CACHE_KEY_DELIM = "->";
    private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory
            .getLoggingAdaptor(MaclJepFunction.class.getName());

    private Hashtable cache = new Hashtable();
    private String taskId;
    private String qnnaireId;

    /**
     * Constructor<br>
     * Sets the instance variables and the expected number of function params<br>
     * of the macl-function. Expected by the parser.<br>
     * 
     * @param taskId
     *            The actual task id.
     * @param qnnaireId
     *            The actual questionnaire id.
     */
    public MaclJepFunction(String taskId, String qnnaireId) {
        super();

        this.taskId = taskId;
        this.qnnaireId = qnnaireId;

        // The parser checks every call of this function against this argument count.
        this.numberOfParameters = NUMBER_OF_FUNCTION_PARAMS;
    }

    /**
     * Overrides the MathCommand functions 'run'. Uses the params pushed on the<br>
     * stack to query the auto completion list entries and pushes the number of<br>
     * entries whose column at the given index equals the filter value onto the stack.<br>
     * 
     * @param stack
     *            The actual stack. Containing all vals to be calculated.
     */
    public void run(Stack stack) {
        try {
            checkStack(stack);

            // Arguments come off the stack in reverse order, so the column index (the last
            // argument) is popped first. It must be a Double; any other type ends in the -9999
            // path below.
            short valueIndex = ((Double) stack.pop()).shortValue();
            String filterValue = String.valueOf(stack.pop());
            // The expression text is trimmed, so calls that differ only in surrounding whitespace
            // share one query and one cache entry.
            String expressionText = String.valueOf(stack.pop()).trim();
            String aclMacroName = String.valueOf(stack.pop());

            int result = 0;

            // cache the number of entries to avoid repeated db lookups
            String cacheKey = getCacheKey(filterValue, valueIndex, aclMacroName, expressionText);
            Integer cachedResult = (Integer) cache.get(cacheKey);
            if (cachedResult == null) {
                IAclBaseObject[] aclBaseObjects = AbstractQuestioningBaseFactory.getInstance()
                        .getAutoCompeletionDAO().getAutoCompletionListEntries(taskId, qnnaireId, aclMacroName, false, expressionText,
                                32767, new MaclFunctionElementChecker(valueIndex, filterValue),
                                null, false, false, false, false, null, null);

                // Only non-null query results are cached. A null result yields 0 and is queried
                // again on the next call.
                if (aclBaseObjects != null) {
                    result = aclBaseObjects.length;

                    cache.put(cacheKey, new Integer(result));
                }
            } else {
                result = cachedResult.intValue();
            }
            stack.push(new Double(result));
        } catch (Exception ex) {
            logger.error("Could not solve macl - jep - function:", ex);
            // -9999 marks any failure, including wrong argument types and exceptions from the
            // query.
            stack.push(new Double(-9999)); // just push -9999 if something
            // went wrong
        }
    }

    private String getCacheKey(String filterValue, short valueIndex, String aclMacroName, String expressionText) {
        return filterValue + CACHE_KEY_DELIM + valueIndex + CACHE_KEY_DELIM + aclMacroName + CACHE_KEY_DELIM
                + expressionText;
    }

    /**
     * Helper class of the {@link MaclJepFunction}.
     */
    class MaclFunctionElementChecker implements IElementChecker {
        short valueIndex = 0;
        String filterValue = null;

        public MaclFunctionElementChecker(short valuenIndex, String filterValue) {
            this.valueIndex = valuenIndex;
            this.filterValue = filterValue;
        }

        public boolean check(IAclBaseObject aclBaseObject) {
            // valueIndex is 1-based: index 1 compares column 0. Every entry is cast to a
            // multi-value object.
            return filterValue.equals(((IAclMultiValueObject) aclBaseObject).getColumns()[valueIndex - 1]);
        }

    }

}
