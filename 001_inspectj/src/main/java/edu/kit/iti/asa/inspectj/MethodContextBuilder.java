/*
 * Translates one method, held in a MethodContext, into SMT-LIB sort definitions, constant and
 * function declarations and assertions, and adds them all to that context. build runs a fixed
 * sequence. fillCache walks the method's Soot body with three visitors to collect type names, the
 * receiver, the parameters, the locals and the function-typed locals. The object scope and range
 * maps from InspectJConfigure are then filled for every collected reference type. Sorts,
 * constants, functions and axioms are emitted last, in that order. Most steps read the
 * InspectJConfigure singleton for the theory, the bit widths and mathint mode. findAllocIndex
 * declares one allocation-index constant per type the first time that type is needed.
 */
package edu.kit.iti.asa.inspectj;

import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.configuration.Theory;
import edu.kit.iti.asa.inspectj.context.ConstantCollectionSwitch;
import edu.kit.iti.asa.inspectj.context.FunctionCollectionSwitch;
import edu.kit.iti.asa.inspectj.context.TypeCollectionSwitch;
import edu.kit.iti.asa.inspectj.linearization.FunctionType;
import edu.kit.iti.asa.inspectj.linearization.InstanceFieldType;
import edu.kit.iti.asa.inspectj.linearization.NaturalType;
import edu.kit.iti.asa.inspectj.linearization.PureMethodType;
import edu.kit.iti.asa.inspectj.linearization.ValueTableType;
import edu.kit.iti.asa.inspectj.util.Names;
import edu.kit.iti.asa.inspectj.util.Tuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.smtlib.IExpr;
import org.smtlib.ISort;
import org.smtlib.command.C_assert;
import org.smtlib.command.C_declare_fun;
import org.smtlib.command.C_define_sort;
import org.smtlib.impl.SMTExpr;

import soot.Local;
import soot.PrimType;
import soot.RefLikeType;
import soot.Type;
import soot.Unit;

public class MethodContextBuilder {
    /**
     * Sort factory shared by all builders, taken from the configured SMT context when the class
     * loads.
     */
    private final static ISort.IFactory sfactory = InspectJConfigure.getInstance().getSMTContext().smtConfig.sortFactory;

    private final MethodContext context;

    /**
     * Builds every SMT expression, symbol and numeral this builder emits.
     */
    private final IExpr.IFactory efactory = InspectJConfigure.getInstance().getSMTContext().smtConfig.exprFactory;

    /**
     * Read once per builder. When true, values are modelled as unbounded Int and none of the
     * bit-vector range axioms are emitted.
     */
    private final boolean isMathint = InspectJConfigure.getInstance().isMathint();

    public MethodContextBuilder(MethodContext methodContext) {
        this.context = methodContext;
    }

    /**
     * The order matters. updateObjectScope reads the reference types that fillCache collected.
     * updateObjectRange turns those scopes into the ranges that convertAxioms reads. convertAxioms
     * comes after the declarations, and it may add allocation-index constants through
     * findAllocIndex. The same context object is returned, now filled in.
     */
    public MethodContext build() {
        fillCache();
        updateObjectScope();
        updateObjectRange();
        convertSorts();
        convertVariables();
        convertFunctions();
        convertAxioms();

        return context;
    }

    /**
     * Emits assertions that bound the receiver, the reference parameters, the natural-typed locals
     * ending in "_0" and the table and field functions. In mathint mode none of these are emitted.
     */
    private void convertAxioms() {
        for (Local t: context.getReceiver()) {
            // assert that Receiver should be NOT NULL
            if (!isMathint) {
                // Asserts (not (= this (_ bv0 w))), where w is the bit width configured for the
                // receiver's type, so the receiver is never the zero (null) value.
                IExpr expr = efactory.fcn(efactory.symbol("not"),
                        new IExpr[]{efactory.fcn(efactory.symbol("="), new IExpr[]{efactory.symbol(t.getName()),
                                efactory.id(efactory.symbol("bv0"),
                                        Collections.singletonList(efactory.numeral(InspectJConfigure.getInstance().getBitWidth(t.getType().toString()))))})});
                context.addAxioms(new C_assert(expr));


                // Unsigned upper bound against the type's allocation-index constant. Together with
                // the previous assertion, this keeps the receiver between 1 and that index.
                IExpr leExpr = efactory.fcn(efactory.symbol("bvule"),
                        new IExpr[]{efactory.symbol(t.getName()), efactory.symbol(findAllocIndex(t.getType()))});
                context.addAxioms(new C_assert(leExpr));
            }
        }

        for (Local t : context.getParameters()) {
            // Primitive parameters get no axioms, and in mathint mode no parameter gets any.
            if (t.getType() instanceof PrimType || isMathint) {
                // do nothing for primitive type or math int
            } else {
                // reference parameters are not NULL and lie within the allocated range

                IExpr expr = efactory.fcn(efactory.symbol("not"),
                            new IExpr[]{efactory.fcn(efactory.symbol("="), new IExpr[]{efactory.symbol(t.getName()),
                                    efactory.id(efactory.symbol("bv0"),
                                            Collections.singletonList(efactory.numeral(InspectJConfigure.getInstance().getBitWidth(t.getType().toString()))))})});
                context.addAxioms(new C_assert(expr));


                // Same pair of constraints as for the receiver: non-zero and at most the
                // allocation index of the parameter's type.
                IExpr leExpr = efactory.fcn(efactory.symbol("bvule"),
                        new IExpr[]{efactory.symbol(t.getName()), efactory.symbol(findAllocIndex(t.getType()))});
                context.addAxioms(new C_assert(leExpr));
            }
        }

        // concretize the incarnated Local axioms
        for (Local l: sort(context.getLocals())) {
            // Only the "_0" incarnation of a NaturalType local is bounded, and only from above, by
            // the right end of its type range. For example, a right end of 7 with width 3 gives
            // (bvule x_0 (_ bv7 3)).
            if (!isMathint && l.getType() instanceof NaturalType && l.getName().endsWith("_0")) {
                Tuple range = InspectJConfigure.getInstance().getTypeRange(l.getType().toString());
                IExpr.ISymbol sym = efactory.symbol(l.getName());
                IExpr leExpr = efactory.fcn(efactory.symbol("bvule"),
                        new IExpr[]{sym, efactory.id(efactory.symbol(String.format("bv%d", range.getRight())),
                                Collections.singletonList(efactory.numeral(InspectJConfigure.getInstance().getBitWidth(l.getType().toString()))))});
                context.addAxioms(new C_assert(leExpr));
            }
        }

        // These locals come from FunctionCollectionSwitch in fillCache and stand for table or
        // field functions, not plain values.
        for (Local l: sort(context.getRefLocals())) {
            if (isMathint) {
                // do nothing;
            } else {
                // first we need to consider Array Data Axioms
                if (l.getType() instanceof ValueTableType) {
                    ValueTableType realType = (ValueTableType) l.getType();

                    if (!l.getName().endsWith("_0")) {
                        // only incarnated tables get range axioms
                    } else if (realType.getFieldType() instanceof PrimType) {
                        // primitive element types get no range axiom
                    } else {
                        // These type names are the sort names given to the quantified object and
                        // index variables.
                        String containerType = Names.typeName(realType.getContainerType());
                        String indexType = Names.typeName(realType.getIndexType());
                        Tuple srcRange = InspectJConfigure.getInstance().getTypeRange(containerType);
                        List<IExpr.IDeclaration> args = new ArrayList<>();
                        // The quantifier binds a container object !!obj and an index !!index. A
                        // field function binds only !!obj.
                        args.add(efactory.declaration(new SMTExpr.Symbol.Parameter(efactory.symbol("!!obj")),
                                sfactory.createSortParameter(efactory.symbol(containerType))));
                        args.add(efactory.declaration(new SMTExpr.Symbol.Parameter(efactory.symbol("!!index")),
                                sfactory.createSortParameter(efactory.symbol(indexType))));

                        // The lower bound is the left end of the container type's configured range
                        // at that type's width. A range written by updateObjectRange starts at 1,
                        // which excludes the zero object.
                        IExpr containerLeftRange = efactory.id(efactory.symbol(String.format("bv%d", srcRange.getLeft())),
                                Collections.singletonList(efactory.numeral(InspectJConfigure.getInstance().getBitWidth(containerType))));
                        // findAllocIndex receives the table type itself. If that type is a
                        // FunctionType, it switches to the container's allocation index.
                        IExpr containerRightRange = efactory.symbol(findAllocIndex(realType));
                        IExpr predicate = efactory.fcn(efactory.symbol("and"),
                                new IExpr[]{
                                        efactory.fcn(efactory.symbol("bvuge"),
                                                new IExpr[]{efactory.symbol("!!obj"), containerLeftRange}),
                                        efactory.fcn(efactory.symbol("bvule"),
                                                new IExpr[]{efactory.symbol("!!obj"), containerRightRange}),
                                });

                        // Array theory reads the table with (select t obj index). UF theory
                        // applies t to (obj index). For any other theory, fun stays null.
                        IExpr fun = null;
                        if (InspectJConfigure.getInstance().getTheory().equals(Theory.array)) {
                            fun = efactory.fcn(efactory.symbol("select"),
                                    new IExpr[]{efactory.symbol(l.getName()), efactory.symbol("!!obj"), efactory.symbol("!!index")});
                        } else if (InspectJConfigure.getInstance().getTheory().equals(Theory.uf)) {
                            fun = efactory.fcn(efactory.symbol(l.getName()),
                                    new IExpr[]{efactory.symbol("!!obj"), efactory.symbol("!!index")});
                        }

                        // Every stored element is bounded by the allocation index of the element
                        // type.
                        IExpr targetRightRange = efactory.symbol(findAllocIndex(realType.getFieldType()));
                        IExpr expression = efactory.fcn(efactory.symbol("bvule"),
                                new IExpr[]{fun, targetRightRange});
                        // The result has the form forall (obj, index). (=> (and (bvuge obj lo)
                        // (bvule obj alloc)) (bvule (t obj index) elemAlloc)).
                        expression = efactory.fcn(efactory.symbol("=>"),
                                new IExpr[]{predicate, expression});
                        context.addAxioms(new C_assert(efactory.forall(args, expression)));
                    }
                }

                // Furthermore we need to consider Object Field Data Axioms
                if (l.getType() instanceof InstanceFieldType) {
                    InstanceFieldType realType = (InstanceFieldType) l.getType();
                    if (!l.getName().endsWith("_0")) {  // if it is not incarnated, we just ignore it

                    } else if (realType.getFieldType() instanceof PrimType) {
                        // primitive field types get no range axiom
                    } else {
                        String containerType = Names.typeName(realType.getContainerType());
                        // Only reference-like field types get an axiom. Other non-primitive field
                        // types fall through without one.
                        if (realType.getFieldType() instanceof RefLikeType) {
                            Tuple srcRange = InspectJConfigure.getInstance().getTypeRange(realType.getContainerType().toString());
                            // A single bound variable, because a field is indexed by its object
                            // only.
                            List<IExpr.IDeclaration> args = Collections.singletonList(efactory.declaration(new SMTExpr.Symbol.Parameter(efactory.symbol("!!obj")),
                                    sfactory.createSortParameter(efactory.symbol((Names.typeName(realType.getContainerType()))))));

                            IExpr containerLeftRange = efactory.id(efactory.symbol(String.format("bv%d", srcRange.getLeft())),
                                    Collections.singletonList(efactory.numeral(InspectJConfigure.getInstance().getBitWidth(containerType))));
                            IExpr containerRightRange = efactory.symbol(findAllocIndex(realType.getContainerType()));
                            IExpr predicate = efactory.fcn(efactory.symbol("and"),
                                    new IExpr[]{
                                            efactory.fcn(efactory.symbol("bvuge"),
                                                    new IExpr[]{efactory.symbol("!!obj"), containerLeftRange}),
                                            efactory.fcn(efactory.symbol("bvule"),
                                                    new IExpr[]{efactory.symbol("!!obj"), containerRightRange}),
                                    });

                            // Array theory uses (select f obj), and UF theory uses (f obj).
                            IExpr fun = null;
                            if (InspectJConfigure.getInstance().getTheory().equals(Theory.array)) {
                                fun = efactory.fcn(efactory.symbol("select"),
                                        new IExpr[]{efactory.symbol(l.getName()), efactory.symbol("!!obj")});
                            } else if (InspectJConfigure.getInstance().getTheory().equals(Theory.uf)) {
                                fun = efactory.fcn(efactory.symbol(l.getName()),
                                        new IExpr[]{efactory.symbol("!!obj")});
                            }

                            // Axiom shape: forall obj. (=> (and (bvuge obj lo) (bvule obj alloc))
                            // (bvule (f obj) fieldAlloc)).
                            IExpr targetRightRange = efactory.symbol(findAllocIndex(realType.getFieldType()));
                            IExpr expression = efactory.fcn(efactory.symbol("bvule"),
                                    new IExpr[]{fun, targetRightRange});
                            expression = efactory.fcn(efactory.symbol("=>"),
                                    new IExpr[]{predicate, expression});
                            context.addAxioms(new C_assert(efactory.forall(args, expression)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Declares one SMT symbol for each collected function-typed local, in name order. Under array
     * theory it is a nullary constant of an Array sort; under UF theory it is a function over the
     * container and index sorts. For any other theory nothing is declared.
     */
    private void convertFunctions() {
        for (Local l : sort(context.getRefLocals())) {
            if (l.getType() instanceof ValueTableType) {
                ValueTableType realType = (ValueTableType) l.getType();
                if (InspectJConfigure.getInstance().getTheory().equals(Theory.array)) {
                    // The Array sort is built from three parameters: container, index and element
                    // sort.
                    List<ISort> argSorts = Arrays.asList(sfactory.createSortParameter(efactory.symbol(Names.typeName(realType.getContainerType()))),
                            sfactory.createSortParameter(efactory.symbol(Names.typeName(realType.getIndexType()))),
                            sfactory.createSortParameter(efactory.symbol(Names.typeName(realType.getFieldType()))));

                    ISort sort = sfactory.createSortExpression(efactory.symbol("Array"), argSorts);
                    context.addFunction(new C_declare_fun(efactory.symbol(l.getName()),
                            Collections.emptyList(), sort));
                } else if (InspectJConfigure.getInstance().getTheory().equals(Theory.uf)) {
                    List<ISort> argSorts = Arrays.asList(sfactory.createSortParameter(efactory.symbol(Names.typeName(realType.getContainerType()))),
                            sfactory.createSortParameter(efactory.symbol(Names.typeName(realType.getIndexType()))));
                    ISort tarSort = sfactory.createSortParameter(efactory.symbol(Names.typeName(realType.getFieldType())));
                    context.addFunction(new C_declare_fun(efactory.symbol(l.getName()),
                            argSorts, tarSort));
                }
            }

            // we also need to consider Object Field
            if (l.getType() instanceof InstanceFieldType) {
                InstanceFieldType realType = (InstanceFieldType) l.getType();
                ISort argSort = sfactory.createSortParameter(efactory.symbol(Names.typeName(realType.getContainerType())));
                ISort tarSort = sfactory.createSortParameter(efactory.symbol(Names.typeName(realType.getFieldType())));

                if (InspectJConfigure.getInstance().getTheory().equals(Theory.array)) {
                    // A field becomes a constant of sort (Array C F), with C the container sort
                    // and F the field sort.
                    ISort sort = sfactory.createSortExpression(efactory.symbol("Array"),
                        new ISort[] {argSort, tarSort});
                    context.addFunction(new C_declare_fun(efactory.symbol(l.getName()),
                            Collections.emptyList(), sort));
                } else if (InspectJConfigure.getInstance().getTheory().equals(Theory.uf)) {
                    // UF form: (declare-fun f (C) F).
                    context.addFunction(new C_declare_fun(efactory.symbol(l.getName()),
                            Collections.singletonList(argSort), tarSort));
                }
            }

            // pure method calls
            if (l.getType() instanceof PureMethodType) {
                // For a pure method, the container sort is added only when it is non-null (an
                // instance method), followed by the argument sorts in order.
                PureMethodType realType = (PureMethodType) l.getType();
                if (InspectJConfigure.getInstance().getTheory().equals(Theory.array)) {
                    List<ISort> argSorts = new ArrayList<>();
                    if (realType.getContainerType() != null) {
                        // for non-static method
                        ISort containerSort = sfactory.createSortParameter(efactory.symbol(Names.typeName(realType.getContainerType())));
                        argSorts.add(containerSort);
                    }
                    for (Type t: realType.getArgsTypes()) {
                        ISort aSort = sfactory.createSortParameter(efactory.symbol(Names.typeName(t)));
                        argSorts.add(aSort);
                    }
                    ISort tarSort = sfactory.createSortParameter(efactory.symbol(Names.typeName(realType.getResultType())));
                    // The result sort is appended as the last Array parameter. For example, an
                    // instance method of A taking an int and returning int gives (Array A int
                    // int).
                    argSorts.add(tarSort);

                    ISort sort = sfactory.createSortExpression(efactory.symbol("Array"), argSorts);
                    context.addFunction(new C_declare_fun(efactory.symbol(l.getName()),
                            Collections.emptyList(), sort));
                }
                else if (InspectJConfigure.getInstance().getTheory().equals(Theory.uf)){
                    List<ISort> argSorts = new ArrayList<>();
                    if (realType.getContainerType() != null) {
                        // for non-static method
                        ISort containerSort = sfactory.createSortParameter(efactory.symbol(Names.typeName(realType.getContainerType())));
                        argSorts.add(containerSort);
                    }
                    for (Type t: realType.getArgsTypes()) {
                        ISort aSort = sfactory.createSortParameter(efactory.symbol(Names.typeName(t)));
                        argSorts.add(aSort);
                    }
                    ISort tarSort = sfactory.createSortParameter(efactory.symbol(Names.typeName(realType.getResultType())));

                    // UF form for the same example: (declare-fun m (A int) int).
                    context.addFunction(new C_declare_fun(efactory.symbol(l.getName()),
                            argSorts, tarSort));
                }
            }
        }
    }

    /**
     * Defines every collected type name as an alias sort. Among primitive names, only "int" and
     * "byte" get a definition. Both use the single global width from getBitwidth rather than a
     * per-type width.
     */
    private void convertSorts() {
        List<String> primList = new ArrayList<>();
        primList.addAll(context.getPrimTypes());
        // Sorting by name gives the definitions a stable order from run to run.
        Collections.sort(primList);

        for (String sc : primList) {
            if (sc.equals("int")) {
                if (InspectJConfigure.getInstance().isMathint()) {
                    // Mathint mode: (define-sort int () Int).
                    context.addSort(new C_define_sort(efactory.symbol("int"),
                            Collections.emptyList(),
                            sfactory.createSortParameter(efactory.symbol("Int"))));

                } else {
                    // Bit-vector mode: (define-sort int () (_ BitVec w)), where w is the global
                    // bit width.
                    context.addSort(new C_define_sort(efactory.symbol("int"),
                            Collections.emptyList(),
                            sfactory.createSortExpression(efactory.id(efactory.symbol("BitVec"),
                                    Collections.singletonList(efactory.numeral(InspectJConfigure.getInstance().getBitwidth()))),
                                    new ISort[]{})));
                }
            } else if (sc.equals("byte")) {
                if (InspectJConfigure.getInstance().isMathint()) {
                    context.addSort(new C_define_sort(efactory.symbol("byte"),
                            Collections.emptyList(),
                            sfactory.createSortParameter(efactory.symbol("Int"))));
                } else {
                    context.addSort(new C_define_sort(efactory.symbol("byte"),
                            Collections.emptyList(),
                            sfactory.createSortExpression(efactory.id(efactory.symbol("BitVec"),
                                    Collections.singletonList(efactory.numeral(InspectJConfigure.getInstance().getBitwidth()))),
                                    new ISort[]{})));
                }
            }
        }


        List<String> refList = new ArrayList<>();
        refList.addAll(context.getRefTypes());
        Collections.sort(refList);

        // A reference type maps to Int in mathint mode, or otherwise to a bit vector whose width
        // is configured for that type name.
        for (String sc : refList) {
            if (InspectJConfigure.getInstance().isMathint()) {
                context.addSort(new C_define_sort(efactory.symbol(sc),
                        Collections.emptyList(),
                        sfactory.createSortParameter(efactory.symbol("Int"))));
            } else {
                List<IExpr.INumeral> nums = Collections.singletonList(efactory.numeral(InspectJConfigure.getInstance().getBitWidth(sc)));
                ISort.IApplication sort = sfactory.createSortExpression(efactory.id(efactory.symbol("BitVec"), nums), new ISort[]{});
                context.addSort(new C_define_sort(efactory.symbol(sc), Collections.emptyList(), sort));
            }
        }
    }

    /**
     * Declares the receiver, the parameters and the remaining locals as nullary functions. Each
     * one's sort is named after its type, so this must run after convertSorts. Each group is
     * emitted in name order.
     */
    private void convertVariables() {
        // declare each Local as a constant
        for (Local l: sort(context.getReceiver())) {
            context.addConstant(new C_declare_fun(efactory.symbol(l.getName()), Collections.emptyList(),
                    sfactory.createSortParameter(efactory.symbol(Names.typeName(l.getType())))));
        }
        for (Local l: sort(context.getParameters())) {
            context.addConstant(new C_declare_fun(efactory.symbol(l.getName()), Collections.emptyList(),
                    sfactory.createSortParameter(efactory.symbol(Names.typeName(l.getType())))));
        }
        for (Local l: sort(context.getLocals())) {
            // the Local type is the same type of the variable, so it is fair to directly use it.
            context.addConstant(new C_declare_fun(efactory.symbol(l.getName()), Collections.emptyList(),
                    sfactory.createSortParameter(efactory.symbol(Names.typeName(l.getType())))));
        }
    }

    // update the receiver, arguments, localVariables, and all the types existed in the method.
    private void fillCache(){
        // A single visitor is applied to every unit, and the reference and primitive type names it
        // reports after each unit are added to the context.
        TypeCollectionSwitch typeVisitor = new TypeCollectionSwitch();
        for(Unit unit : context.getMethod().retrieveActiveBody().getUnits()){
            unit.apply(typeVisitor);
            for(String type : typeVisitor.getRefTypes()){
                context.addRefType(type);
            }
            for(String type : typeVisitor.getPrimTypes()){
                context.addPrimType(type);
            }
        }
        // Only instance methods have a receiver, which is looked up under its renamed "@this_0"
        // name.
        if(!context.getMethod().isStatic()){
            context.addReceiver(findLocal("@this_0"));
        }
        // Parameters are looked up by position. For example, the second parameter is the local
        // named "@parameter1_0".
        for(int i = 0; i < context.getMethod().getParameterCount(); i++){
            Local l = findLocal(String.format("@parameter%d_0", i));
            context.addParameter(l);
        }

        // The visitor collects locals on a stack, and the stack is emptied after each unit so
        // every pushed local is added to the context.
        ConstantCollectionSwitch constantVisitor = new ConstantCollectionSwitch();
        for(Unit unit : context.getMethod().retrieveActiveBody().getUnits()){
            unit.apply(constantVisitor);
            while(!constantVisitor.getSet().empty()){
                context.addLocal(constantVisitor.getSet().pop());
            }
        }

        // delete the Default This or Arg names given by jimple
        for (Local l: context.getReceiver()) {
            // Iterating over a copy lets matching locals be removed from the live set. Names are
            // compared ignoring case.
            for (Local m: new HashSet<>(context.getLocals())) {
                if (m.getName().equalsIgnoreCase(l.getName())) {
                    context.getLocals().remove(m);
                }
            }
        }

        for (Local l: context.getParameters()) {
            for (Local m: new HashSet<>(context.getLocals())) {
                if (m.getName().equalsIgnoreCase(l.getName())) {
                    context.getLocals().remove(m);
                }
            }
        }

        // Also drops the receiver and parameter objects themselves. Without this, convertVariables
        // would declare those names twice.
        context.getLocals().removeAll(context.getReceiver());
        context.getLocals().removeAll(context.getParameters());

        // Locals reported here become the function-typed locals that convertFunctions declares and
        // convertAxioms bounds.
        FunctionCollectionSwitch functionVisitor = new FunctionCollectionSwitch();
        for(Unit unit : context.getMethod().retrieveActiveBody().getUnits()){
            unit.apply(functionVisitor);
            for(Local l: functionVisitor.getSet()){
                context.addRefLocal(l);
            }
        }
    }

    // the local of the body with this name, e.g. the renamed receiver @this_0
    private Local findLocal(String name) {
        // Linear search by exact name through the body's locals. It returns null when no local has
        // that name.
        for (Local l : context.getMethod().retrieveActiveBody().getLocals()) {
            if (l.getName().equals(name)) {
                return l;
            }
        }
        return null;
    }

    // get the alloc index constant of a type, declaring it on first use
    private String findAllocIndex(Type type) {
        // A function type shares the allocation index of its container type.
        if (type instanceof FunctionType) {
            type = ((FunctionType) type).getContainerType();
        }
        // For a type A the name is "A!!allocIndex_0". The containConstant check means it is
        // declared only once, however many axioms refer to it.
        String name = String.format("%s!!allocIndex_0", Names.typeName(type));
        if (!context.containConstant(name)) {
            context.addConstant(new C_declare_fun(efactory.symbol(name), Collections.emptyList(),
                    sfactory.createSortParameter(efactory.symbol(Names.typeName(type)))));
        }
        return name;
    }

    // sort the local variables by name
    private List<Local> sort(Set<Local> input) {
        // Keyed by name, so locals that share a name collapse into the last one seen.
        Map<String, Local> temp = new HashMap<>();
        for (Local l: input) {
            temp.put(l.getName(), l);
        }

        List<String> list = new ArrayList<>();
        list.addAll(temp.keySet());
        // The order is lexicographic, so "x_10" comes before "x_2".
        Collections.sort(list);

        List<Local> output = new ArrayList<>();
        for (String s: list) {
            output.add(temp.get(s));
        }
        return output;
    }

    // update the object range(bit wise bv classes)
    private void updateObjectRange() {
        // Every type with a scope gets the range (1, scope). For example, a scope of 4 allows the
        // values 1 to 4, leaving 0 out of the range.
        Map<String, Integer> objScopes = InspectJConfigure.getInstance().getObjectScope();
        Map<String, Tuple> ranges = InspectJConfigure.getInstance().getTypeRanges();
        for (String type : objScopes.keySet()) {
            int scope = objScopes.get(type);
            ranges.put(type, new Tuple(1, scope));
        }
    }

    // update the object (size) scope, for different classes
    private void updateObjectScope() {
        // Types already in the scope map keep their value. Each other collected reference type
        // gets the default scope.
        int defScope = InspectJConfigure.getInstance().getDefaultObjectScope();
        Map<String, Integer> objScopes = InspectJConfigure.getInstance().getObjectScope();
        for (String type: context.getRefTypes()) {
            if (!objScopes.containsKey(type)) {
                objScopes.put(type, defScope);
            }
        }
    }
}
