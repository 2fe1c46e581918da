/*
 * Builds the custom formula variable resolvers named in
 * MQuestConfiguration.customVariableResolverModules and caches them in a static array. The public
 * getter loads them on first use through the private helper, which instantiates each class by
 * reflection and logs and skips those that fail. A non-null result is cached and returned on every
 * later call. A null result is not cached, so loading is retried on each call.
 */
package de.dalvorio.mQuest.custom;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.AbstractCustomVariableResolver;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;

import java.util.Vector;

public class AbstractCustModuleFactory {

	static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory
			.getLoggingAdaptor(AbstractCustModuleFactory.class.getName());
	private static AbstractCustomVariableResolver[] varResolverModules = null;


	public static AbstractCustomVariableResolver[] getCustomFormulaVariableResolverModules() {
		if (varResolverModules != null) {
			return varResolverModules;
		}
		Object[] loaded = getCustomFormulaResolverModules(MQuestConfiguration.customVariableResolverModules);
		if (loaded == null) {
			return null;
		}
		AbstractCustomVariableResolver[] resolver = new AbstractCustomVariableResolver[loaded.length];
		// Each element passed the instanceof check, so copying into the typed array cannot fail on
		// element type.
		System.arraycopy(loaded, 0, resolver, 0, resolver.length);
		varResolverModules = resolver;
		return resolver;
	}

	// Instantiates the ';'-separated class names; returns null if none could be loaded
	private static Object[] getCustomFormulaResolverModules(String customVariableResolverModules) {
		if (!StringUtil.isNullOrEmptyString(customVariableResolverModules)) {
			Vector list = StringUtil.string2Vector(customVariableResolverModules, ';');
			if (list != null) {
				Vector resolvers = new Vector();
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						try {
							// Needs an accessible no-argument constructor; for example, with
							// "a.X;b.Y" where b.Y cannot be loaded, the result holds a single X.
							Object cvr = Class.forName((String) list.elementAt(i)).newInstance();
							if (cvr instanceof AbstractCustomVariableResolver) {
									resolvers.addElement(cvr);
							} else {
								cat.error("Couldn't init Custom Formula Variable Resolver module (Not instance of AbstractCustomVariableResolver): "
										+ list.elementAt(i));
							}
						} catch (Exception e) {
							cat.error("Couldn't load Custom Formula Variable Resolver module:: " + list.elementAt(i), e);
						}
					}
				}
				if (resolvers.size() > 0) {
					Object a[] = new Object[resolvers.size()];
					resolvers.copyInto(a);
					return a;
				}
			}
		}
		return null;
	}
}
