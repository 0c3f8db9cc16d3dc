/*
 * Holds the signature of a JML pure method as seen at one statement: identifier, receiver, return
 * and argument types, parameter names taken from the JML AST, pre- and postcondition, and the
 * statement together with the state map it had at construction. The static factory interns
 * instances in a private list and returns an existing one when identifier, argument types,
 * statement and receiver all match. Most fields stay mutable through setters.
 */
package edu.kit.iti.asa.inspectj.context;

import edu.kit.iti.asa.inspectj.integration.IJProgramSpecification;
import edu.kit.iti.asa.inspectj.linearization.stmt.AbstractInspectJStmt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jmlspecs.checker.JmlSourceMethod;
import org.multijava.mjc.JFormalParameter;

public class JMLPureMethodSignature {
	
	/**
	 * For caching
	 */
	private static ArrayList<JMLPureMethodSignature> sigs = new ArrayList<JMLPureMethodSignature>();
	
	private List<String> args = new ArrayList<String>();
	private List<String> argTypes;
	private final String receiverType;
	private String iden;
	private JmlSourceMethod jmlsm;
	private String returnType;
	
	private AbstractInspectJStmt stmt;
	
	/**
	 * State of the method invocation
	 */
	private final Map<String, Integer> state;
	
	private IJProgramSpecification postCond;	
	private IJProgramSpecification preCond;
	
	
	public JMLPureMethodSignature(JmlSourceMethod jmlsm, String iden, String receiverType,
			String returnType, List<String> argTypes,
			IJProgramSpecification preCond, IJProgramSpecification postCond, AbstractInspectJStmt stmt) {
		
		this.jmlsm = jmlsm;
		this.iden = iden;
		this.receiverType = receiverType;
		this.returnType = returnType;
		this.argTypes = argTypes;
		this.preCond = preCond;
		this.postCond = postCond;
		this.stmt = stmt;
		// The state map is read once here, and setStmt does not refresh it later.
		this.state = stmt.getState();
		
		// Parameter names are taken in AST order, separately from the argTypes list passed in.
		for (JFormalParameter p : jmlsm.getASTparameters()) {
			args.add(p.ident());
		}
		
	}
	
	public static JMLPureMethodSignature createJmlPureMethodSignature(JmlSourceMethod jmlsm,
			String iden, String receiverType,
			String returnType, List<String> argTypes,
			IJProgramSpecification preCond, IJProgramSpecification postCond, AbstractInspectJStmt stmt) {
		
		// Linear search over every cached signature. returnType, jmlsm and both conditions are not
		// part of the key. For example, a second call with identifier "size", empty argTypes and
		// the same stmt and receiver but a new postcondition gets the first object, which still
		// holds its first postcondition.
		for (JMLPureMethodSignature p : sigs) {
			if (p.iden.equals(iden) && p.argTypes.equals(argTypes) && p.stmt.equals(stmt)
					&& Objects.equals(p.receiverType, receiverType)) {
				return p;
			}
		}
		
		JMLPureMethodSignature sig = new JMLPureMethodSignature(jmlsm, iden, receiverType, returnType, 
				argTypes, preCond, postCond, stmt);
		// The cache only grows, since nothing in this class removes entries. Setters called on a
		// cached instance are seen by every caller that received it.
		sigs.add(sig);
		return sig;
	}

	public List<String> getArgs() {
		return args;
	}


	public void setArgs(List<String> args) {
		this.args = args;
	}


	public List<String> getArgTypes() {
		return argTypes;
	}


	public void setArgTypes(List<String> argTypes) {
		this.argTypes = argTypes;
	}


	public String getIden() {
		return iden;
	}


	public void setIden(String iden) {
		this.iden = iden;
	}


	public JmlSourceMethod getJmlsm() {
		return jmlsm;
	}


	public void setJmlsm(JmlSourceMethod jmlsm) {
		this.jmlsm = jmlsm;
	}


	public IJProgramSpecification getPostCond() {
		return postCond;
	}


	public void setPostCond(IJProgramSpecification postCond) {
		this.postCond = postCond;
	}


	public IJProgramSpecification getPreCond() {
		return preCond;
	}


	public void setPreCond(IJProgramSpecification preCond) {
		this.preCond = preCond;
	}


	public String getReceiverType() {
		return receiverType;
	}


	public String getReturnType() {
		return returnType;
	}


	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}


	public Map<String, Integer> getState() {
		return state;
	}

	public AbstractInspectJStmt getStmt() {
		return stmt;
	}

	public void setStmt(AbstractInspectJStmt stmt) {
		this.stmt = stmt;
	}
}
