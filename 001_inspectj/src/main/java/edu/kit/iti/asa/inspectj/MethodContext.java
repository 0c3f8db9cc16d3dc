/*
 * Collects what is needed to encode one method in SMT-LIB: declared sorts, constants and
 * functions, axioms, pre- and postconditions, pure-method functions and their axioms, plus the
 * method's locals, parameters, receiver and type names. Sorts, constants and functions are
 * deduplicated by symbol name through companion string sets, and the first declaration of a name
 * is the one kept in the list; the other lists accept duplicates. Getters return the live
 * collections, so anything added through them bypasses the name sets.
 */
package edu.kit.iti.asa.inspectj;

import edu.kit.iti.asa.inspectj.context.JMLPureMethodSignature;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.smtlib.ICommand;

import soot.Local;
import soot.SootMethod;

/**
 * This class contains the semantic and syntactic context of a single method.
 * 
 */
public class MethodContext {

	private final List<ICommand.Iassert> axioms = new ArrayList<>();
	private final List<ICommand.Ideclare_fun> constants = new ArrayList<>();
	/**
	 * Mirrors the symbol names held in constants; the two stay in step only when additions go
	 * through addConstant.
	 */
	private final Set<String> constants_set = new HashSet<>();
	private final List<ICommand.Ideclare_fun> functions = new ArrayList<>();
	private final Set<String> functions_set = new HashSet<>();
	private final List<ICommand.Iassert> jmlPureFunctionAxioms = new ArrayList<>();
	private final List<ICommand.Ideclare_fun> jmlPureFunctions = new ArrayList<>();
	/**
	 * Duplicate signatures are detected through JMLPureMethodSignature's equals and hashCode.
	 */
	private final Set<JMLPureMethodSignature> jmlPureMethodSignatures = new HashSet<>();
	/**
	 * Orders locals by equivHashCode, and Integer.compare avoids the overflow a subtraction could
	 * cause. Locals with equal codes count as one element, so adding the second returns false.
	 */
	private final Comparator<Local> localComparator = new Comparator<Local>() {
		@Override
		public int compare(Local o1, Local o2) {
			return Integer.compare(o1.equivHashCode(), o2.equivHashCode());
		}
	};
	private final Set<Local> locals = new TreeSet<>(localComparator);
	private final SootMethod method;
	private final Set<Local> parameters = new TreeSet<>(localComparator);
	private final List<ICommand.Iassert> postConditions = new ArrayList<>();
	private final List<ICommand.Iassert> preConditions = new ArrayList<>();
	private final Set<String> primTypes = new HashSet<>();
	private final Set<Local> receiver = new TreeSet<>(localComparator);
	private final Set<Local> refLocals = new TreeSet<>(localComparator);
	private final Set<String> refTypes = new HashSet<>();
	private final List<ICommand.Idefine_sort> sorts = new ArrayList<>();
	private final Set<String> sorts_set = new HashSet<>();

	public MethodContext(SootMethod method){
		this.method = method;
	}

	public boolean addAxioms(ICommand.Iassert axiom) {
		return axioms.add(axiom);
	}

	public boolean addConstant(ICommand.Ideclare_fun constant) {
		// A repeated name returns false and leaves the list unchanged; declaring x twice keeps
		// only the first declaration of x.
		if (!constants_set.add(constant.symbol().value()))
			return false;
		return constants.add(constant);
	}

	public boolean addFunction(ICommand.Ideclare_fun function) {
		// Uses the same first-wins rule as addConstant but a separate name set, so a constant and
		// a function may share a name.
		if (!functions_set.add(function.symbol().value()))
			return false;
		return functions.add(function);
	}

	public boolean addjmlPureFunctionAxioms(ICommand.Iassert res) {
		return jmlPureFunctionAxioms.add(res);
	}

	/**
	 * Unlike the other adders, this one neither deduplicates nor reports a result.
	 */
	public void addjmlPureFunctions(ICommand.Ideclare_fun element) {
		jmlPureFunctions.add(element);
	}

	public boolean addJMLPureMethodSignature(JMLPureMethodSignature sig) {
		return jmlPureMethodSignatures.add(sig);
	}

	public boolean addLocal(Local l) {
		return locals.add(l);
	}

	public boolean addParameter(Local l) {
		return parameters.add(l);
	}

	public boolean addPostCondition(ICommand.Iassert assertion) {
		return postConditions.add(assertion);
	}

	public boolean addPreCondition(ICommand.Iassert assertion) {
		return preConditions.add(assertion);
	}

	public boolean addPrimType(String typeName) {
		return primTypes.add(typeName);
	}

	public boolean addReceiver(Local l) {
		return receiver.add(l);
	}

	public boolean addRefLocal(Local l) {
		return refLocals.add(l);
	}

	public boolean addRefType(String typeName) {
		return refTypes.add(typeName);
	}

	public boolean addSort(ICommand.Idefine_sort sort) {
		// The key is the sort symbol, not the whole definition, so a second definition with the
		// same name is dropped even if its body differs.
		if (!sorts_set.add(sort.sortSymbol().value()))
			return false;
		return sorts.add(sort);
	}

	public boolean containConstant(String name) {
		// Scans the list linearly, comparing each symbol's toString form with the given name.
		for (ICommand.Ideclare_fun f : constants)
			if (f.symbol().toString().equals(name))
				return true;
		return false;
	}

	public boolean containFunction(String name) {
		for (ICommand.Ideclare_fun f : functions)
			if (f.symbol().toString().equals(name))
				return true;
		return false;
	}

	public List<ICommand.Iassert> getAxioms() {
		return axioms;
	}

	public List<ICommand.Ideclare_fun> getConstants() {
		return constants;
	}

	public List<ICommand.Ideclare_fun> getFunctions() {
		return functions;
	}

	public List<ICommand.Iassert> getJmlPureFunctionAxioms() {
		return jmlPureFunctionAxioms;
	}

	public List<ICommand.Ideclare_fun> getJmlPureFunctions() {
		return jmlPureFunctions;
	}

	public Set<JMLPureMethodSignature> getJmlPureMethodSignatures() {
		return jmlPureMethodSignatures;
	}

	public Set<Local> getLocals() {
		return locals;
	}

	public SootMethod getMethod() {
		return method;
	}

	public Set<Local> getParameters() {
		return parameters;
	}

	public List<ICommand.Iassert> getPostConditions() {
		return postConditions;
	}

	public List<ICommand.Iassert> getPreConditions() {
		return preConditions;
	}

	public Set<String> getPrimTypes() {
		return primTypes;
	}

	public Set<Local> getReceiver() {
		return receiver;
	}

	public Set<Local> getRefLocals() {
		return refLocals;
	}

	public Set<String> getRefTypes() {
		return refTypes;
	}

	public List<ICommand.Idefine_sort> getSorts() {
		return sorts;
	}

}
