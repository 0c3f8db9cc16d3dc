/*
 * Maps an mjc type to an SMT-LIB sort by its type ID: each of the three accepted IDs yields a
 * parameterless sort named by the type's identifier, and any other ID throws
 * UnsupportedOperationException.
 */
package edu.kit.iti.asa.inspectj.linearization.visitor;

import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;

import org.multijava.mjc.CType;
import org.smtlib.IExpr;
import org.smtlib.ISort;

/**
 * Converts supported mjc types into SMT-LIB sorts.
 */
public class JmlTypeSwitch {
	
	/**
	 * Both factories are fetched once, when the class is initialized, so the configuration
	 * singleton must already supply an SMT context by then.
	 */
	private static final IExpr.IFactory efactory = InspectJConfigure.getInstance().getSMTContext().smtConfig.exprFactory;
	private static final ISort.IFactory sfactory = InspectJConfigure.getInstance().getSMTContext().smtConfig.sortFactory;

	
	public static ISort convert(CType type) {
		
		ISort result = null; 
		
		switch (type.getTypeID()) {
		case 5:
			result = sfactory.createSortExpression(efactory.symbol(type.getIdent()), new ISort[0]);
			break;

		case 9:
			result = sfactory.createSortExpression(efactory.symbol(type.getIdent()), new ISort[0]);
			break;
			
		case 10:
			result = sfactory.createSortExpression(efactory.symbol(type.getIdent()), new ISort[0]);
			break;
			
		default:
			throw new UnsupportedOperationException(String.format("Cannot tranform type %s", type));
		
		}
		
		return result;
	}

}
