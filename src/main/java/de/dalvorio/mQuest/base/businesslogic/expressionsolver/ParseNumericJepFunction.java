package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.MQuestLogicHelper;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * The mQuest function ParseNumeric
 * It parses a string to a number (if the string is numeric)
 * and puts the new value on the stack. If the string is not numeric, the same string that was on the
 * stack is put back on the stack.
 * 
 * @see de.dalvorio.mQuest.base.businesslogic.MQuestLogicHelper
 */
public class ParseNumericJepFunction extends PostfixMathCommand {

    public static final int NUMBER_OF_FUNCTION_PARAMS = 1;
    private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory
            .getLoggingAdaptor(ParseNumericJepFunction.class.getName());


    /**
     * Constructor<br>
     * Sets the expected number of function params<br>
     * of the ParseNumeric-function. Expected by the parser.
     */
    public ParseNumericJepFunction() {
        super();
        // The parser checks every call against this single-argument count.
        this.numberOfParameters = NUMBER_OF_FUNCTION_PARAMS;
    }

    /* (non-Javadoc)
     * @see org.nfunk.jep.function.PostfixMathCommand#getNumberOfParameters()
     */
    @Override
    public int getNumberOfParameters() {
        return numberOfParameters;
    }

    /**
     * Overrides the MathCommand functions 'run'. Uses the params pushed on the<br>
     * stack to call MQuestLogicHelper.isStringNumeric(). Parses the number<br>
     * to a double and puts the same string back on the stack if it is not numeric.<br>
     * 
     * @param stack
     *            The actual stack. Containing all vals to be calculated.
     * @see de.dalvorio.mQuest.base.businesslogic.MQuestLogicHelper
     */
    public void run(Stack stack) {
        try {
            checkStack(stack);

            // Any popped value is turned into text first. A Double 5.0 becomes "5.0" and is parsed
            // back to 5.0.
            String parseString = String.valueOf(stack.pop());
            // The pushed result is either a Double or the original text as a String, so later
            // operators must accept both.
            if (MQuestLogicHelper.isStringNumeric(parseString))
                stack.push(new Double(parseString));
            else
                stack.push(parseString);        
        } catch (ParseException ex) {
            // Only ParseException is caught, and nothing is pushed on that path.
            logger.error("Could not solve ParseNumeric - jep - function:", ex);
        }
    }

}
