/*
 * Attaches use and def local boxes to assert and assume statements, derived from the variables,
 * fields, arrays and pure method calls their JML expressions mention. The constructor first fills
 * typeMapping, a table from type names to Soot types, which later turns JML types into Jimple
 * local types. internalTransform then visits each assert or assume unit, collects read names with
 * findJmlReferredFields and written names with findJmlDefinedLocals, and binds each name to a body
 * local. A name already in the body reuses that local; otherwise the new local is added to the
 * body and recorded, so later statements share it.
 */
package edu.kit.iti.asa.inspectj;

import edu.kit.iti.asa.inspectj.linearization.InstanceFieldType;
import edu.kit.iti.asa.inspectj.linearization.PureMethodType;
import edu.kit.iti.asa.inspectj.linearization.ValueTableType;
import edu.kit.iti.asa.inspectj.linearization.stmt.AbstractInspectJStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.AssertStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.AssumeStmt;
import edu.kit.iti.asa.inspectj.linearization.visitor.JimplePureStmtTraverseSwitch;
import edu.kit.iti.asa.inspectj.linearization.visitor.jml.JmlPureTraverseVisitor;
import edu.kit.iti.asa.inspectj.util.Names;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jmlspecs.checker.JmlOldExpression;
import org.multijava.mjc.CType;
import org.multijava.mjc.JArrayAccessExpression;
import org.multijava.mjc.JArrayLengthExpression;
import org.multijava.mjc.JClassFieldExpression;
import org.multijava.mjc.JExpression;
import org.multijava.mjc.JLocalVariableExpression;
import org.multijava.mjc.JMethodCallExpression;

import soot.ArrayType;
import soot.Body;
import soot.BodyTransformer;
import soot.BooleanType;
import soot.IntType;
import soot.Local;
import soot.RefLikeType;
import soot.Scene;
import soot.SootClass;
import soot.Type;
import soot.Unit;
import soot.jimple.Jimple;

/**
 * This class updates the used and defined locals of assert and assume statements
 * from the expressions of their JML specifications.
 */
public class UpdateSpecStmtLocalTransformer extends BodyTransformer{
	
	/**
	 * Keyed by class type strings, Names.typeName of array types, and the literal keys "int" and
	 * "Bool"; a lookup with any other key returns null.
	 */
	final Map<String,Type> typeMapping;
    static Body body;
	
    /**
     * Constructor
     * 
     * @param body inline method body, which will change the spec statement Local
     * boxes
     */
	public UpdateSpecStmtLocalTransformer(Body body){
        this.typeMapping = new HashMap<String,Type>();
        // Static, so the body from the most recently built instance is what this field holds;
        // internalTransform works on its own parameter instead.
        UpdateSpecStmtLocalTransformer.body = body;
        makeTypeMapping(UpdateSpecStmtLocalTransformer.body);
       
	}
	
	private static Map<String, Local> findJimpleLocals(Body b) {
		Map<String,Local> result = new HashMap<String,Local>();
		for(Local l: b.getLocals()) {
			// If two locals share a name, the later one in iteration order replaces the earlier.
			result.put(l.getName(), l);
		}
		return result;
	}

    /**
     * Collects the names a specification writes: each pure method call outside \old becomes a
     * local typed PureMethodType, keyed by the call's identifier.
     */
    private static Map<String,Local> findJmlDefinedLocals(final AbstractInspectJStmt stmt, final Map<String,Type> typeMapping) {
    	final Map<String,Local> collection = new HashMap<String,Local>();
    	for (JExpression expr: stmt.getSpecs().getJExpression()) {
    		expr.accept(new JmlPureTraverseVisitor() {
    			// True only while the visitor is inside an \old expression, so calls there are
    			// left to findJmlReferredFields.
    			private boolean old = false;
    			public void visitJmlOldExpression(JmlOldExpression oldExpr) {
    				old = true;
    				oldExpr.specExpression().accept(this);
    				old = false;
    			}
    			public void visitMethodCallExpression(JMethodCallExpression call) {
    				if(!old) {
        				Local l = Jimple.v().newLocal(call.ident(), new PureMethodType(call));
        				collection.put(l.getName(), l);
    				}
    				// The prefix and arguments are still walked so calls nested in them are found
    				// too.
    				call.prefix().accept(this);
    				for (JExpression arg : call.args())
    					arg.accept(this);
    			}
    		});
    	}
    	return collection;
    }
    
  
    
    /**
     * Collects the names a specification reads, each as a fresh local keyed by its name, so
     * repeated references collapse into one map entry.
     */
    private static Map<String,Local> findJmlReferredFields(List<JExpression> exprs, final Map<String,Type> typeMapping,final AbstractInspectJStmt stmt) {
    	final Map<String,Local> result = new HashMap<String,Local>();
    	for (JExpression expr: exprs) {
    		expr.accept(new JmlPureTraverseVisitor() {
        		private boolean old = false;
    			@Override
    			public void visitArrayAccessExpression(
    					JArrayAccessExpression arrayAccess) {
    				CType ctype = arrayAccess.prefix().getType();
    				// The prefix type is assumed to be an array type present in typeMapping.
    				ArrayType type = (ArrayType) typeMapping.get(Names.typeName(ctype));
    				if(ctype.toString().contains("boolean")){
    					type = (ArrayType) typeMapping.get(Names.typeName(ctype));
    				}
    				// One value-table local per array type: every access to arrays of the same
    				// type maps to the key Names.typeName(type) + "!!values" and thus to one
    				// local.
    				Local valueTable = Jimple.v()
                            .newLocal(makeValueTable(type), new ValueTableType(makeValueTable(type), type, type.getElementType()));
                    result.put(valueTable.getName(), valueTable);
                    // Index and prefix are visited afterwards so variables used inside them are
                    // also collected.
                    arrayAccess.accessor().accept(this);
                    arrayAccess.prefix().accept(this);
    			}

    			@Override
    			public void visitArrayLengthExpression(
    					JArrayLengthExpression arrayLength) {
    				CType ctype = arrayLength.prefix().getType();
    				ArrayType type = (ArrayType) typeMapping.get(Names.typeName(ctype));
    				if(ctype.toString().contains("boolean")){
    					type = (ArrayType) typeMapping.get(Names.typeName(ctype));
    				}
    				// Array lengths likewise share one local per array type, named with the
    				// "!!lengths" suffix and typed as an int field of that array type.
    				Local lengths = Jimple.v().newLocal(makeLengths(type), new InstanceFieldType(Names.typeName(type), type, IntType.v()));
    				result.put(lengths.getName(), lengths);
                    arrayLength.prefix().accept(this);
    			}

    			@Override
    			public void visitFieldExpression(JClassFieldExpression fieldExpr) {
    				String fieldName = fieldExpr.getField().getField().getJavaName();
    				Type containerType = typeMapping.get(fieldExpr.getField().owner().getType().toString());
    				Type targetType = typeMapping.get(Names.typeName(fieldExpr.getField().getField().getType()));
    				// The key is the bare field name, so same-named fields of different classes
    				// fall on one local; the container type is cast to RefLikeType.
    				Local l = Jimple.v().newLocal(fieldName, new InstanceFieldType(fieldName, (RefLikeType) containerType, targetType));
                    result.put(l.getName(), l);
                    fieldExpr.prefix().accept(this);
    			}

    			public void visitJmlOldExpression(JmlOldExpression oldExpr) {
    				old = true;
                    oldExpr.specExpression().accept(this);
                    old = false;
                }
    			
    			// For inlined statements the name gets the method name and inline count appended,
    			// matching inlined Jimple locals: variable "x", method "foo", inline number 2
    			// gives "x_foo2".
    			public void visitLocalVariableExpression(JLocalVariableExpression localVar){
    				String orgName = localVar.ident();
    				String localName = "";
    				Local l;
    				
                 	if(stmt.getInlineNum() == 0){
                		localName = orgName;
                		l = Jimple.v().newLocal(localName, typeMapping.get(Names.typeName(localVar.getType())));
                	}else{
                		localName = String.format("%s_%s%d", orgName, stmt.getMethodName(), stmt.getInlineNum());
                		l = Jimple.v().newLocal(localName, typeMapping.get(Names.typeName(localVar.getType())));
                	}
                
                    result.put(localName, l);	               
                	
                }
    			
            	public void visitMethodCallExpression(JMethodCallExpression call) {
            		// Only calls inside \old count as reads; other calls are handled as
            		// definitions.
            		if(old){
    					Local l = Jimple.v().newLocal(call.ident(), new PureMethodType(call));
    					result.put(l.getName(), l);
    				}
    				call.prefix().accept(this);
    				for (JExpression arg : call.args())
    					arg.accept(this);
    			}
    			
			});
    	}
    	return result;
    }
    
    /**
     * Both branches yield the same name, so boolean arrays are named exactly like other arrays.
     */
    private static String makeLengths(Type t) {
    	if(t.toString().contains("boolean")){
	    	return Names.typeName(t) + "!!lengths";
    	}else{
    		return Names.typeName(t) + "!!lengths";
    	}

    }
    private static String makeValueTable(Type t) {
        return Names.typeName(t) + "!!values";
    }
    
    /**
     * Only assert and assume statements are changed; other units pass through the switch
     * untouched.
     */
    protected void internalTransform(Body methodBody, String phaseName, Map options){
    	final Body body = methodBody;
    	// Shared by all statements in this body, and it grows as new locals are added, so the
    	// first statement to mention a name creates its local and later ones reuse it.
    	final Map<String,Local> jimpleLocals = findJimpleLocals(body);
    	// Iterates over a copy of the unit chain.
    	Iterator<Unit> it = body.getUnits().snapshotIterator();
    	while(it.hasNext()){
    		Unit unit = it.next();
    		unit.apply(new JimplePureStmtTraverseSwitch(){
  
    			@Override
                public void caseAssertStmt(AssertStmt stmt) {
                    operation(stmt);
                }

                @Override
                public void caseAssumeStmt(AssumeStmt stmt) {
                    operation(stmt);
                }

                private void operation(AbstractInspectJStmt stmt) {
                    List<JExpression> exprs = stmt.getSpecs().getJExpression();
                    // Uses are bound before definitions, so a call name already added as a use
                    // local is found in jimpleLocals and reused as the def local.
                    Map<String,Local> cfieldMap = findJmlReferredFields(exprs, typeMapping, stmt);
                   
                   for(String s: cfieldMap.keySet()) {
                       if(jimpleLocals.containsKey(s)){
                       		stmt.addUseLocalBox(Jimple.v().newVariableBox(jimpleLocals.get(s)));
                        }   
                       else{
	                        Local l = cfieldMap.get(s);
	                        // Adding the new local to the body keeps the use box pointing at a
	                        // declared local of this method.
	                        body.getLocals().add(l);
	                        jimpleLocals.put(s, l);
	                        stmt.addUseLocalBox(Jimple.v().newVariableBox(l));	                      
                       }
                   }
                   
                   Map<String,Local> definedFieldMap = findJmlDefinedLocals(stmt, typeMapping);
                   for(String s: definedFieldMap.keySet()) {
                	   
                	   if(jimpleLocals.containsKey(s)){
                       		stmt.addDefLocalBox(Jimple.v().newVariableBox(jimpleLocals.get(s)));
                        }   
                       else{
	                        Local l = definedFieldMap.get(s);
	                        body.getLocals().add(l);
	                        jimpleLocals.put(s, l);
	                        stmt.addDefLocalBox(Jimple.v().newVariableBox(l));	                      
                       }

                   }
                   
                }
            });
    	}    	
    }
    
	/**
	 * Runs once per instance from the constructor; the body argument is not read.
	 */
	private void makeTypeMapping(Body methodBody) {
		// populate reference types from all loaded classes, library ones included
        for(SootClass sc: Scene.v().getClasses()) {
            RefLikeType t = sc.getType();
            typeMapping.put(t.toString(), t);
            {
            // Reuses an array type if Soot already has one, otherwise creates it, so each class
            // also gets its one-dimensional array type under its Names.typeName key.
            RefLikeType at = t.getArrayType() == null ? t.makeArrayType() : t.getArrayType();
            typeMapping.put(Names.typeName(at), at);
            }
        }
        // add int and Bool with their array types
        typeMapping.put("int", IntType.v());
        {
        RefLikeType at = IntType.v().getArrayType() == null ? IntType.v().makeArrayType() : IntType.v().getArrayType(); 
        typeMapping.put(Names.typeName(at), at);
        }
        
        // The Soot boolean type is registered under the key "Bool", not "boolean".
        typeMapping.put("Bool", BooleanType.v());
        {
        RefLikeType at = BooleanType.v().getArrayType() == null ? BooleanType.v().makeArrayType() : BooleanType.v().getArrayType(); 
        typeMapping.put(Names.typeName(at), at);
        }
    }
}
