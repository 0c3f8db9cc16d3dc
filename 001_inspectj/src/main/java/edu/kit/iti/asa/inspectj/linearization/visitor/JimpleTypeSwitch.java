/*
 * Translates Soot types into SMT-LIB sorts for the solver context held by the global
 * configuration. convert applies the visitor to a type, the matching case stores a sort in result,
 * and convert returns it. In math-integer mode ints, arrays and references become Int and booleans
 * become Bool. Otherwise each becomes a bit-vector whose width comes from the configuration, with
 * booleans one bit wide. Unsupported types throw UnsupportedOperationException.
 */
package edu.kit.iti.asa.inspectj.linearization.visitor;

import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.linearization.NaturalType;

import java.util.Collections;

import org.smtlib.IExpr;
import org.smtlib.ISort;

import soot.AnySubType;
import soot.ArrayType;
import soot.BooleanType;
import soot.IntType;
import soot.NullType;
import soot.RefType;
import soot.Type;

public class JimpleTypeSwitch extends JimpleBaseTypeSwitch {

    /**
     * Factories and the math-integer flag are read once when the switch is built, so an existing
     * instance does not see a later change to the configuration.
     */
    private final IExpr.IFactory efactory = InspectJConfigure.getInstance().getSMTContext().smtConfig.exprFactory;
    private final boolean isMathint =  InspectJConfigure.getInstance().isMathint();
    private final ISort.IFactory sfactory = InspectJConfigure.getInstance().getSMTContext().smtConfig.sortFactory;

    ISort result;

    public void caseAnySubType(AnySubType t) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void caseArrayType(ArrayType t) {
        if(isMathint){
            result = sfactory.createSortParameter(efactory.symbol("Int"));
        }else{
            // Arrays and references look up a width by the type's printed name, while plain ints
            // use the single global bit width.
            result = sfactory.createSortExpression(efactory.id(efactory.symbol("BitVec"), Collections.singletonList(efactory.numeral( InspectJConfigure.getInstance().getBitWidth(t.toString())))));
        }
    }

    @Override
    public void caseBooleanType(BooleanType t) {
        if(isMathint){
            result = sfactory.Bool();
        }else{
            result = sfactory.createSortExpression(efactory.id(efactory.symbol("BitVec"), Collections.singletonList(efactory.numeral(1L))));
        }
    }


    public void caseIntType(IntType t) {
        if(isMathint){
            result = sfactory.createSortParameter(efactory.symbol("Int"));
        }else{
            result = sfactory.createSortExpression(efactory.id(efactory.symbol("BitVec"), Collections.singletonList(efactory.numeral( InspectJConfigure.getInstance().getBitwidth()))));
        }
    }

    @Override
    public void caseNaturalType(NaturalType t){
        if(t.getBaseType() instanceof ArrayType){
            caseArrayType((ArrayType) t.getBaseType());
        } else if(t.getBaseType() instanceof RefType){
            caseRefType((RefType) t.getBaseType());
        }
    }

    public void caseNullType(NullType t) {
        throw new UnsupportedOperationException();
    }


    public void caseRefType(RefType t) {
        if(isMathint){
            result = sfactory.createSortParameter(efactory.symbol("Int"));
        }else {
            result = sfactory.createSortExpression(efactory.id(efactory.symbol("BitVec"), Collections.singletonList(efactory.numeral(InspectJConfigure.getInstance().getBitWidth(t.toString())))));
        }
    }


    public ISort convert(final Type val) {
        val.apply(this);
        return result;
    }

    public void defaultCase(final Type t) {
        throw new UnsupportedOperationException();
    }
}
