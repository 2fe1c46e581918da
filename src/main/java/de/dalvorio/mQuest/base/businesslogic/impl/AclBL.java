/*
 * Builds the autocompletion-list sources that questions and formula expressions draw entries from,
 * together with the filters that narrow them. getQuestionAclSource picks a StopsAclSource for
 * traffic questionnaires with choice type 15 or 16. Otherwise it uses a DefaultMutableACLSource
 * that carries substitution rules parsed from the questionnaire's element properties. It then adds
 * an element checker when the question defines an acl filter formula, and an SQLFilter when it
 * defines an SQL filter. buildElementChecker compiles the formula with JEP: survey variables are
 * resolved once, MCOL<n> variables are filled per hit, and results are cached by column values.
 * Any build error is logged and yields no checker.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.acl.IElementChecker;
import de.dalvorio.mQuest.base.businesslogic.acl.SQLFilter;
import de.dalvorio.mQuest.base.businesslogic.acl.SubstitutionRule;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.DispatcherVariableResolver;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.GVFormulaVariableSolver;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.IVariableResolver;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.QuestVarResolver;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;
import de.dalvorio.mQuest.mese.persist.strlst.IAclMultiValueObject;
import de.dalvorio.mQuest.mese.types.VarDefinitions;
import de.dalvorio.mQuest.traffic.bl.StopsAclSource;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.nfunk.jep.JEP;
import org.nfunk.jep.SymbolTable;
import org.nfunk.jep.Variable;

public class AclBL
{
  /**
   * Prefix of formula variables that stand for a column of a multi-value hit, counted from 1:
   * MCOL3 is read from getColumns()[2].
   */
  public final static String FORMULA_VARIABLE_MACL_COL = "MCOL";

  private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(AclBL.class.getName());

  private boolean jepFunctionsInitialized;

  private final DependencyInjection di;

  public AclBL(final DependencyInjection di)
  {
    this.di = di;
  }

  /**
   * The literal "- none -" is returned unchanged; any other value is passed through
   * MQuestTaskBL.replaced_taskId.
   */
  public static String getPreparedTaskId(final String correspondingTaskId)
  {
    String preparedTaskId;
    if (!"- none -".equals(correspondingTaskId))
    {
      preparedTaskId = MQuestTaskBL.replaced_taskId(correspondingTaskId);
    }
    else
    {
      preparedTaskId = correspondingTaskId;
    }
    return preparedTaskId;
  }

  /**
   * Fetches the hits of one list that match both the where statement and the SQL filter, in the
   * given order; every other DAO option is passed as a fixed value.
   */
  public IAclBaseObject[] fetchAclHitsWhere(
    final String questionnaireId,
    final String aclName,
    final String whereStatement,
    final SQLFilter sqlFilter,
    final String orderByStatement)

  {
    return AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO()
    .getAutoCompletionListEntries(
        questionnaireId,
        aclName,
        whereStatement,
        false,
        "",
        Short.MAX_VALUE,
        null,
        sqlFilter,
        false,
        false,
        false,
        false,
        null,
        orderByStatement);
  }

  public DefaultMutableACLSource getQuestionAclSource(
    final IBQuestionnaire cfgquestionnaire,
    final IBResult result,
    final IBQuestion question)
  {
    DefaultMutableACLSource source = null;

    if (SurveyModel.isTraffic(cfgquestionnaire))
    {
      final int choiceType = question.getChoiceType();
      // stop choice types get a stop source
      if (choiceType == 15 || choiceType == 16)
      {
        // we will have a stop source
        source = new StopsAclSource(result.getCorrespondingTaskId(), cfgquestionnaire.getQuestionnaireId(),
            result.getPersistId(), choiceType);
      }
    }

    // Reached for every non-traffic questionnaire and for traffic questions whose choice type is
    // neither 15 nor 16.
    if (source == null)
    {
      // default impl with some customized substition rules
      final List<SubstitutionRule> rules = getCustomSubstitutionMapping(cfgquestionnaire.getElementproperties(),
          question.getAutoCompletionList());

      source = new DefaultMutableACLSource(result.getCorrespondingTaskId(), cfgquestionnaire.getQuestionnaireId(),
          question.getAutoCompletionList(),
          false, 
          rules);
    }
    // Distinct is switched on for both kinds of source, after the source has been created.
    source.setDistinct(true);

    // An absent or empty filter property leaves the source without a checker. When the formula
    // cannot be built, buildElementChecker logs the problem and returns null, and that null is
    // what gets set.
    if (!StringUtil.isNullOrEmptyString(getACLFilter(question)))
    {
      source.setElementChecker(buildElementChecker(cfgquestionnaire, result, question
          .getQuestionId(), getACLFilter(question)));
    }

    // build element sql filter
    final ElementPropertiesReader reader = new ElementPropertiesReader(question.getElementProperties());
    // The null default and an empty value are both treated as "no SQL filter".
    final String _sqlfilter = reader.getElementProperty("questioning_question_acl_sql_filter", null);
    if (!StringUtil.isNullOrEmptyString(_sqlfilter))
    {
      final SQLFilter sqlFilter = buildSQLFilter(cfgquestionnaire, result, -1, _sqlfilter);
      source.setSqlFilter(sqlFilter);
    }

    return source;
  }

  /**
   * Stores the filter definition unevaluated, together with two resolvers. QuestVarResolver serves
   * questionnaire variables for this result, and GVFormulaVariableSolver serves global variables
   * through the property DAO.
   */
  public SQLFilter buildSQLFilter(
    final IBQuestionnaire cfgquestionnaire,
    final IBResult result,
    final int chapterIterationId,
    final String _sqlfilter)
  {
    // build sql filter
    final SQLFilter sqlFilter = new SQLFilter();
    sqlFilter.setAclSqlFilterDef(_sqlfilter);
    sqlFilter.setQuestVarResolver(new QuestVarResolver(cfgquestionnaire, result, -1, di));
    sqlFilter.setGvVarResolver(new GVFormulaVariableSolver(result, di.dao().propertyDao()));
    return sqlFilter;
  }

  /**
   * Collects and parses substition rule mapping from element properties
   * 
   * @param elementProperties
   *          The element properties to parse
   * @param aclName
   *          The acl name (like myacl.acl) This name is used to find custom
   *          mapping for substition of special entries
   * 
   * @return a list of substitionrules to apply
   */
  public static List<SubstitutionRule> getCustomSubstitutionMapping(
    final String elementProperties,
    final String aclName)
  {

    final ElementPropertiesReader reader = new ElementPropertiesReader(elementProperties);

    List<SubstitutionRule> rules = new LinkedList<SubstitutionRule>();

    String rulesDefinition = reader.getElementProperty(
        "questioning_acl_normalizing_rules", "");
    buildRules(rulesDefinition, rules);

    // A name without a .acl or .macl extension gets .acl appended, so "towns" looks up
    // questioning_acl_normalizing_rules_towns.acl, while "stops.macl" is used as given. The
    // general rules are added before the list-specific ones, so they come first in the returned
    // list. A null aclName throws NullPointerException here.
    String _aclName = aclName.endsWith(".acl") || aclName.endsWith(".macl") ? aclName : aclName + ".acl";
    _aclName = reader.getElementProperty(
        "questioning_acl_normalizing_rules" + "_" + _aclName,
        "");

    buildRules(_aclName, rules);

    return rules;
  }

  /**
   * The definition holds rules separated by ';', each written as from>to. Example: "a>b;x>y;bad"
   * adds (a,b) and (x,y) and skips "bad". "a>b>c" is skipped because it splits into three parts,
   * and "a>" is skipped because split drops the trailing empty part. ">b" gives a rule with an
   * empty source.
   */
  private static void buildRules(
    final String rulesDefinition,
    final List<SubstitutionRule> rules)
  {
    if (StringUtil.isNullOrEmptyString(rulesDefinition))
    {
      return;
    }
    // split and create rules
    final String[] ruless = rulesDefinition.split(";");
    for (final String r : ruless)
    {
      final String[] rr = r.split(">");
      if (rr.length == 2)
      {
        rules.add(new SubstitutionRule(rr[0], rr[1]));
      }
    }
  }

  /**
   * Returns "" when the question has no acl filter property.
   */
  private String getACLFilter(
    final IBQuestion question)
  {
    final ElementPropertiesReader reader = new ElementPropertiesReader(question.getElementProperties());
    final String aclFilter = reader.getElementProperty("questioning_question_acl_filter", "");
    return aclFilter;
  }

  /**
   * Returns null when the expression fails to parse, when a variable is neither resolvable nor a
   * valid MCOL column, or when any exception occurs while building. The caller then gets a source
   * with no filtering.
   */
  private IElementChecker buildElementChecker(
    final IBQuestionnaire cfgquestionnaire,
    final IBResult result,
    final int questionId,
    final String aclFitlerDef)
  {
    // The resolver is built for chapter iteration -1 and for the given question. For each variable
    // name it hands back the matching resolver, or null.
    final DispatcherVariableResolver varResolver = new DispatcherVariableResolver(
        cfgquestionnaire,
        result,
        -1,
        questionId,
        di);
    IElementChecker ec = null;

    try
    {
      // parse and check the acl filter definition

      // each element checker uses its own jep instance with initialized functions
      final JEP jep = new JEP();
      VarDefinitions.initializeJEP(jep, cfgquestionnaire, result, this.di);

      jep.parseExpression(aclFitlerDef);
      if (!jep.hasError())
      {
        // resolve all variables and make sure that all referenced
        // columns are valid
        final SymbolTable symTab = jep.getSymbolTable();

        final Vector<Integer> filterCols = new Vector<Integer>();

        // Every symbol the parser registered is sorted into one of three cases. A name a survey
        // resolver knows is fixed to its current value now, so later changes to that variable do
        // not reach the checker, which only updates MCOL variables. A name starting with MCOL
        // becomes a per-hit column. Any other name aborts the build.
        for (final Enumeration<Variable> en = symTab.elements(); en.hasMoreElements();)
        {
          final Variable var = en.nextElement();

          final String varName = var.getName();
          final IVariableResolver exprSolver = varResolver.getVarResolver4Var(varName);
          if (exprSolver != null)
          {
            final Object solve = exprSolver.solveVar(varName);
            jep.addVariable(var.getName(), solve);
          }
          else if (varName.indexOf(FORMULA_VARIABLE_MACL_COL) == 0)
          {
            // we have a macl variable
            int colIdx = -1;
            try
            {
              // "MCOL12" gives 12. "MCOLx" throws, colIdx stays -1, and the bounds check below
              // then rejects it and aborts the build.
              colIdx = Integer.parseInt(varName.substring(FORMULA_VARIABLE_MACL_COL.length()));
            }
            catch (final NumberFormatException nfe)
            {
              logger.error("jep parsing error2: requested column could be parsed ["
                  + varName + "] - No element checker was created!", nfe);
            }
            // Accepts 1 to 32767. MCOL0 is rejected, and the upper bound keeps shortValue below
            // from wrapping.
            if (colIdx >= 1 && colIdx <= Short.MAX_VALUE)
            {
              // take this one, valid index
              filterCols.addElement(new Integer(colIdx));
            }
            else
            {
              logger.error("jep parsing error3: requested column idx is not in bounds (0-Short.max), given value: ["
                  + varName + "] - No element checker was created!");
              // ec is still null at this point, so the method returns no checker.
              return ec;
            }
          }
          else
          {
            logger.error("jep parsing error4: variable could not resovled: ["
                + varName + "] - No element checker was created!");
            return ec;
          }
        }

        // create short array
        final int filterColsSize = filterCols.size();
        final short[] filterColsArr = new short[filterColsSize];
        for (int i = 0; i < filterColsSize; i++)
        {
          filterColsArr[i] = ((Integer) filterCols.elementAt(i)).shortValue();
        }

        // The checker keeps this call's JEP instance and column array. Every check writes the MCOL
        // values into that same JEP instance, so calls on one checker must not overlap.
        ec = new IElementChecker() {

          // Maps a key built from the referenced column values to the formula result. Entries are
          // never removed, so the cache grows by one for each distinct combination of values
          // checked.
          private Hashtable cache = new Hashtable();

          public boolean check(
            final IAclBaseObject aclHit)
          {

            boolean result = true;

            final double value;

            try
            {
              // A hit that is not multi-value fails this cast, and a column index past the hit's
              // column count fails the array access below. Both are caught, and the hit is then
              // accepted.
              final IAclMultiValueObject mo = (IAclMultiValueObject) aclHit;
              final String key = buildKey(filterColsArr, (IAclMultiValueObject) aclHit);
              final Double _value = (Double) cache.get(key);

              if (_value == null)
              {
                for (int i = 0; i < filterColsArr.length; i++)
                {
                  jep.setVarValue(FORMULA_VARIABLE_MACL_COL
                      + filterColsArr[i], mo.getColumns()[filterColsArr[i] - 1]);
                }

                value = jep.getValue();

                // The result is cached before the zero test, so a repeated combination of column
                // values skips evaluation.
                cache.put(key, new Double(value));
              }
              else
              {
                value = _value.doubleValue();
              }

            }
            catch (final Exception ex)
            {
              // in case everything goes wrong, print some info message to the
              // log and return - no filtering effect is given (returns always
              // true)
              logger.error("ElementChecker: Could not solve formula ["
                  + aclFitlerDef + "] - Requires a numeric result! No acl filtering is used!", ex);
              return true;
            }

            // Only a result of exactly 0 rejects the hit. Any other number, including NaN, keeps
            // it.
            if (value == 0D)
            {
              // false
              result = false;
            }

            return result;
          }

          // Example: with columns {2, 3} and a hit whose second and third columns are "A" and "B",
          // the key is "2->A!!3->B!!".
          private String buildKey(
            final short[] filterColsArr2,
            final IAclMultiValueObject aclHit)
          {
            final StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < filterColsArr2.length; i++)
            {
              buffer.append(filterColsArr2[i]);
              buffer.append("->");
              buffer.append(aclHit.getColumns()[filterColsArr2[i] - 1]);
              buffer.append("!!");
            }
            return buffer.toString();
          }
        };

      }
      else
      {
        AclBL.logger.error("jep parsing error1: " + jep.getErrorInfo()
            + " - No element checker was created!");
      }
    }
    catch (final Exception ex)
    {
      // in case everything goes wrong, print some info message to the log and
      // return - no element checker, so no filtering is occuring
      AclBL.logger.error("creating ElementChecker: Could not solve formula ["
          + aclFitlerDef + "] - No acl filtering is used!", ex);
    }

    return ec;
  }

  /**
   * Builds a source for a list named directly, without substitution rules, SQL filter or distinct
   * flag; only the optional element checker is added.
   */
  public DefaultMutableACLSource getExpressionAclSource(
    final IBQuestionnaire cfgquestionnaire,
    final IBResult result,
    final int questionId,
    final String aclName,
    final String aclFilterDef)
  {
    final DefaultMutableACLSource source = new DefaultMutableACLSource(result.getCorrespondingTaskId(), cfgquestionnaire
        .getQuestionnaireId(), aclName);
    if (!StringUtil.isNullOrEmptyString(aclFilterDef))
    {
      // use an element checker to limit acl view
      source.setElementChecker(buildElementChecker(cfgquestionnaire, result, questionId, aclFilterDef));
    }
    return source;
  }

  public void cleanVarDefinitions()
  {
    this.jepFunctionsInitialized = false;
  }

}
