/*
 * Reads yueyue.mixins.json and the compiled classes, parsed by ASM into a cache without method
 * bodies, and checks the mixins the way Mixin would resolve them at load. One test checks the
 * config itself: it is declared, each entry sits on its side, every entry is a built @Mixin class,
 * none is listed twice and none is built but unlisted. The other two walk every listed mixin and
 * each of its target classes, checking superclasses, @Shadow members, accessors and invokers, then
 * injector method selectors, @At targets and handler signatures. Those two record failures through
 * check into the shared PROBLEMS list and assert it empty at the end, so one run reports every
 * problem; each clears it first and they must not run at the same time.
 */
package dev.astra.rifle.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.fabricmc.loader.impl.Launch;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;

/** Checks yueyue.mixins.json and every mixin against the built classes the way Mixin resolves them when the game applies it. */
class MixinConfigTest {
    /**
     * Prefix of every Mixin annotation descriptor; annotation() appends a name such as "Shadow",
     * "gen/Accessor" or "injection/Coerce" and a semicolon.
     */
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/";
    /**
     * Internal class name to parsed class. A class not on the classpath maps to null, which
     * computeIfAbsent doesn't store, so it is looked up again each time.
     */
    private static final Map<String, ClassNode> CLASSES = new HashMap<>();
    private static final List<String> PROBLEMS = new ArrayList<>();

    @BeforeAll
    static void start() {
        Launch.start();
    }

    @Test
    void hostDeclaresEveryBuiltMixinOnce() throws Exception {
        // JsonArray.contains compares JSON elements, so the file name is parsed into a JSON string
        // to compare with.
        assertTrue(json("fabric.mod.json").getAsJsonArray("mixins").contains(JsonParser.parseString("\"yueyue.mixins.json\"")),
                "fabric.mod.json declares yueyue.mixins.json");
        List<String> listed = listedMixins();
        JsonObject config = json("yueyue.mixins.json");
        // Entries in the "client" array must start with "client." and entries in "mixins" must
        // not.
        for (String side : List.of("mixins", "client"))
            for (JsonElement entry : config.getAsJsonArray(side))
                assertEquals(side.equals("client"), entry.getAsString().startsWith("client."), entry + " is listed on its side");
        for (String name : listed) {
            ClassNode mixin = node(name);
            // Both visible and invisible annotations are searched, so @Mixin is found whichever
            // retention it is compiled with.
            assertTrue(mixin != null && annotation(annotations(mixin.visibleAnnotations, mixin.invisibleAnnotations), "Mixin") != null, name + " is a built @Mixin class");
        }
        // Keeps each name that occurs more than once, reported once.
        assertEquals(List.of(), listed.stream().filter(n -> Collections.frequency(listed, n) > 1).distinct().toList(), "listed twice");
        // Compares the listed names against the @Mixin classes found in the built mixin package.
        assertEquals(List.of(), builtMixins().stream().filter(n -> !listed.contains(n)).toList(), "built but not listed");
    }

    @Test
    void superclassShadowsAccessorsAndInvokersResolveInTargets() throws IOException {
        // PROBLEMS is shared by both checking tests, so each starts it empty.
        PROBLEMS.clear();
        for (String name : listedMixins()) {
            ClassNode mixin = node(name);
            for (ClassNode target : targets(mixin)) {
                if (!mixin.superName.equals("java/lang/Object"))
                    check(inHierarchy(node(target.superName), c -> c.name.equals(mixin.superName)), name, "superclass " + mixin.superName, target);
                for (FieldNode f : mixin.fields) {
                    List<AnnotationNode> on = annotations(f.visibleAnnotations, f.invisibleAnnotations);
                    if (annotation(on, "Shadow") == null) continue;
                    // A shadowed field must be declared on the target itself, not inherited, with
                    // the same descriptor and the same static flag; @Final also requires the
                    // target field to be final.
                    FieldNode t = declaredField(target, f.name);
                    boolean isFinal = annotation(on, "Final") != null;
                    check(t != null && t.desc.equals(f.desc) && isStatic(t.access) == isStatic(f.access) && (!isFinal || (t.access & Opcodes.ACC_FINAL) != 0),
                            name, "@Shadow " + (isStatic(f.access) ? "static " : "") + (isFinal ? "final " : "") + f.desc + " " + f.name, target);
                }
                for (MethodNode m : mixin.methods) {
                    List<AnnotationNode> on = annotations(m.visibleAnnotations, m.invisibleAnnotations);
                    AnnotationNode accessor = annotation(on, "gen/Accessor"), invoker = annotation(on, "gen/Invoker");
                    if (annotation(on, "Shadow") != null) {
                        // A shadowed method must match by name and full descriptor on the target
                        // itself and agree on being static.
                        MethodNode t = declaredMethod(target, m.name, m.desc);
                        check(t != null && isStatic(t.access) == isStatic(m.access), name, "@Shadow " + m.name + m.desc, target);
                    } else if (accessor != null) {
                        // The field name comes from the annotation value, or from the method name
                        // without its prefix: getHealth gives health.
                        String field = memberName(accessor, m.name, "get", "set", "is");
                        Type[] args = Type.getArgumentTypes(m.desc);
                        // One argument marks a setter, whose field type is that argument;
                        // otherwise it is a getter and the field type is the return type.
                        String desc = args.length == 1 ? args[0].getDescriptor() : Type.getReturnType(m.desc).getDescriptor();
                        FieldNode t = declaredField(target, field);
                        check(t != null && t.desc.equals(desc) && isStatic(t.access) == isStatic(m.access), name, "@Accessor " + desc + " " + field, target);
                    } else if (invoker != null) {
                        String method = memberName(invoker, m.name, "invoke", "call");
                        // A constructor invoker returns the new object, so the target
                        // constructor's descriptor is rebuilt with the invoker's arguments and a
                        // void return.
                        String desc = method.equals("<init>") ? Type.getMethodDescriptor(Type.VOID_TYPE, Type.getArgumentTypes(m.desc)) : m.desc;
                        MethodNode t = declaredMethod(target, method, desc);
                        // For a constructor the invoker must return the target class; otherwise
                        // the invoker and target method must agree on being static.
                        check(t != null && (method.equals("<init>") ? Type.getReturnType(m.desc).getInternalName().equals(target.name)
                                : isStatic(t.access) == isStatic(m.access)), name, "@Invoker " + method + desc, target);
                    }
                }
            }
        }
        assertEquals(List.of(), PROBLEMS);
    }

    @Test
    void injectorsFindTheirMethodsAndAtTargets() throws IOException {
        PROBLEMS.clear();
        for (String name : listedMixins()) {
            ClassNode mixin = node(name);
            for (ClassNode target : targets(mixin))
                for (MethodNode handler : mixin.methods)
                    for (AnnotationNode injector : annotations(handler.visibleAnnotations, handler.invisibleAnnotations)) {
                        // ASM stores annotation arrays as lists; only annotations with a "method"
                        // array are treated as injectors, and others such as @Shadow are skipped.
                        if (!(value(injector, "method") instanceof List<?> selectors)) continue;
                        // Cuts the simple name from the descriptor:
                        // "Lorg/spongepowered/asm/mixin/injection/Inject;" gives "@Inject".
                        String kind = "@" + injector.desc.substring(injector.desc.lastIndexOf('/') + 1, injector.desc.length() - 1);
                        Object ats = value(injector, "at");
                        // The "at" value arrives as a list for an array attribute or as one
                        // annotation otherwise; both become a list.
                        List<?> atList = ats instanceof List<?> list ? list : ats == null ? List.of() : List.of(ats);
                        // Only the first @At feeds the handler's signature check; the rest are
                        // checked only for their target's existence. Math.min keeps subList valid
                        // for an empty list.
                        AnnotationNode at = atList.isEmpty() ? null : (AnnotationNode) atList.getFirst();
                        MethodNode invoked = at == null ? null : atTarget(name, at);
                        for (Object other : atList.subList(Math.min(1, atList.size()), atList.size())) atTarget(name, (AnnotationNode) other);
                        for (Object selector : selectors) {
                            // Every selector must resolve on the target, and only a resolved
                            // method gets its handler checked.
                            MethodNode method = selected(target, (String) selector);
                            check(method != null, name, kind + "(method = \"" + selector + "\")", target);
                            if (method != null) check(handlerFits(kind, handler, method, at, invoked), name,
                                    kind + " handler " + handler.name + handler.desc + " for " + method.name + method.desc, target);
                        }
                    }
        }
        assertEquals(List.of(), PROBLEMS);
    }

    /** Like Mixin, a selector without a descriptor picks the first method of that name. */
    private static MethodNode selected(ClassNode target, String selector) {
        // "tick" matches by name alone; "hurt(Lx;F)Z" splits into name "hurt" and descriptor
        // "(Lx;F)Z", and both must match. Only the target's own declared methods are searched.
        int paren = selector.indexOf('(');
        String name = paren < 0 ? selector : selector.substring(0, paren);
        return target.methods.stream().filter(m -> m.name.equals(name) && (paren < 0 || selector.substring(paren).equals(m.desc))).findFirst().orElse(null);
    }

    /**
     * The handler takes what its injector passes, then none or all of the target method's arguments. Like Mixin, an @Inject, @Redirect,
     * @ModifyArg or @ModifyVariable handler is static exactly when its target is (a constructor's HEAD, before the super call, counts as
     * static); MixinExtras' injectors refuse only an instance handler for a static target.
     */
    private static boolean handlerFits(String kind, MethodNode handler, MethodNode method, AnnotationNode at, MethodNode invoked) {
        // Before the super call at a constructor's HEAD there is no usable instance, so that point
        // is treated like a static target.
        boolean staticTarget = isStatic(method.access) || method.name.equals("<init>") && at != null && "HEAD".equals(value(at, "value"));
        // For the four kinds named, the handler's static flag must equal the target's; for any
        // other kind only an instance handler on a static target fails.
        if (List.of("@Inject", "@Redirect", "@ModifyArg", "@ModifyVariable").contains(kind) ? isStatic(handler.access) != staticTarget
                : staticTarget && !isStatic(handler.access)) return false;
        Type returns = Type.getReturnType(handler.desc);
        List<Type> targetArgs = List.of(Type.getArgumentTypes(method.desc));
        switch (kind) {
            case "@Inject" -> {
                // A void target takes CallbackInfo; any other takes CallbackInfoReturnable.
                Type callback = Type.getObjectType("org/spongepowered/asm/mixin/injection/callback/CallbackInfo"
                        + (Type.getReturnType(method.desc) == Type.VOID_TYPE ? "" : "Returnable"));
                // The handler must return void and take either the callback alone or all the
                // target's arguments then the callback; captured locals may follow.
                return returns == Type.VOID_TYPE && (takes(handler, List.of(callback), List.of(), true) || takes(handler, targetArgs, List.of(callback), true));
            }
            case "@ModifyVariable" -> {
                Type[] args = Type.getArgumentTypes(handler.desc);
                // The handler's first argument and its return type are the variable's type, so
                // both must be present and equal.
                return args.length > 0 && args[0].equals(returns);
            }
            case "@Redirect", "@WrapOperation" -> {
                String atTarget = (String) value(at, "target");
                // @WrapOperation handlers take an Operation after the call's own arguments;
                // @Redirect handlers take none.
                List<Type> wrapper = kind.equals("@Redirect") ? List.of() : List.of(Type.getObjectType("com/llamalad7/mixinextras/injector/wrapoperation/Operation"));
                // For NEW the target names a class, either "Lpkg/Cls;" or "pkg/Cls"; the handler
                // must return that class and take the arguments of one of its constructors,
                // optionally followed by all the target method's arguments.
                if ("NEW".equals(value(at, "value"))) {
                    ClassNode owner = node(atTarget.startsWith("L") ? atTarget.substring(1, atTarget.indexOf(';')) : atTarget);
                    return owner != null && returns.getInternalName().equals(owner.name) && owner.methods.stream().anyMatch(c -> c.name.equals("<init>")
                            && (takes(handler, join(List.of(Type.getArgumentTypes(c.desc)), wrapper), List.of(), false)
                                || takes(handler, join(List.of(Type.getArgumentTypes(c.desc)), wrapper), targetArgs, false)));
                }
                // No method was resolved for the @At target, so the handler can't be checked
                // against a call.
                if (invoked == null) return false;
                List<Type> lead = new ArrayList<>();
                // An instance call passes its receiver first: redirecting an instance method
                // Lpkg/Bar;baz(I)V needs handler arguments (Bar, int).
                if (!isStatic(invoked.access)) lead.add(Type.getObjectType(atTarget.substring(1, atTarget.indexOf(';'))));
                lead.addAll(join(List.of(Type.getArgumentTypes(invoked.desc)), wrapper));
                // The handler must return what the redirected call returns, and take the lead
                // alone or the lead followed by all the target method's arguments.
                return returns.equals(Type.getReturnType(invoked.desc)) && (takes(handler, lead, List.of(), false) || takes(handler, lead, targetArgs, false));
            }
            default -> {
                // Other injector kinds pass once the static rule above holds.
                return true;
            }
        }
    }

    /** Whether the handler's arguments are lead then tail (more may follow only where Mixin captures locals); @Coerce arguments take any type. */
    private static boolean takes(MethodNode handler, List<Type> lead, List<Type> tail, boolean moreAllowed) {
        Type[] args = Type.getArgumentTypes(handler.desc);
        List<Type> wanted = join(lead, tail);
        // With captured locals allowed the handler needs at least the wanted arguments; otherwise
        // exactly that many.
        if (moreAllowed ? args.length < wanted.size() : args.length != wanted.size()) return false;
        for (int i = 0; i < wanted.size(); i++) {
            // Parameter annotation arrays are null when no parameter is annotated, so each side is
            // checked before indexing.
            boolean coerced = annotation(annotations(handler.visibleParameterAnnotations == null ? null : handler.visibleParameterAnnotations[i],
                    handler.invisibleParameterAnnotations == null ? null : handler.invisibleParameterAnnotations[i]), "injection/Coerce") != null;
            if (!coerced && !args[i].equals(wanted.get(i))) return false;
        }
        return true;
    }

    /** INVOKE, FIELD and NEW targets name a member or class; it must exist in that owner's built class. Returns the invoked method. */
    private static MethodNode atTarget(String mixin, AnnotationNode at) {
        String target = (String) value(at, "target");
        if (target == null) return null;
        // "Lpkg/Owner;name(I)V" gives owner pkg/Owner; a target without a semicolon, as NEW uses,
        // is the owner itself.
        String owner = target.startsWith("L") && target.contains(";") ? target.substring(1, target.indexOf(';')) : target;
        // With no semicolon indexOf gives -1 and the member is the whole target, which holds
        // neither ':' nor '(', so only the owner's existence is checked.
        String member = target.substring(target.indexOf(';') + 1);
        ClassNode node = node(owner);
        MethodNode invoked = null;
        boolean found = node != null;
        if (found && member.contains(":")) {
            String fieldName = member.substring(0, member.indexOf(':')), desc = member.substring(member.indexOf(':') + 1);
            // A field target is "name:descriptor" and may be declared anywhere in the owner's
            // superclasses or interfaces.
            found = inHierarchy(node, c -> c.fields.stream().anyMatch(f -> f.name.equals(fieldName) && f.desc.equals(desc)));
        } else if (found && member.contains("(")) {
            String methodName = member.substring(0, member.indexOf('(')), desc = member.substring(member.indexOf('('));
            // The one-element array carries the method found inside the lambda out to invoked.
            MethodNode[] hit = new MethodNode[1];
            found = inHierarchy(node, c -> (hit[0] = declaredMethod(c, methodName, desc)) != null);
            invoked = hit[0];
        }
        // With a null node the report takes the "is missing" form rather than naming a class.
        check(found, mixin, "@At(\"" + value(at, "value") + "\") target " + target, node);
        return invoked;
    }

    private static List<ClassNode> targets(ClassNode mixin) {
        AnnotationNode annotation = annotation(annotations(mixin.visibleAnnotations, mixin.invisibleAnnotations), "Mixin");
        List<String> names = new ArrayList<>();
        // Class literals in "value" arrive as ASM Types; names in "targets" use dots and are
        // turned into internal names.
        if (value(annotation, "value") instanceof List<?> types) for (Object t : types) names.add(((Type) t).getInternalName());
        if (value(annotation, "targets") instanceof List<?> strings) for (Object t : strings) names.add(((String) t).replace('.', '/'));
        List<ClassNode> targets = new ArrayList<>();
        for (String target : names) {
            // An unknown target is recorded and left out, so the member checks run only against
            // classes that exist.
            check(node(target) != null, mixin.name.replace('/', '.'), "target class " + target, null);
            if (node(target) != null) targets.add(node(target));
        }
        return targets;
    }

    private static List<String> listedMixins() {
        JsonObject config = json("yueyue.mixins.json");
        List<String> names = new ArrayList<>();
        for (String side : List.of("mixins", "client"))
            for (JsonElement e : config.getAsJsonArray(side)) names.add(config.get("package").getAsString() + "." + e.getAsString());
        return names;
    }

    private static TreeSet<String> builtMixins() throws IOException, URISyntaxException {
        TreeSet<String> built = new TreeSet<>();
        // The package may exist in several classpath roots, and each is walked.
        for (URL dir : Collections.list(MixinConfigTest.class.getClassLoader().getResources("dev/astra/rifle/mixin"))) {
            Path root = Paths.get(dir.toURI());
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                    // The path under the root becomes a class name: client/Foo.class gives
                    // dev.astra.rifle.mixin.client.Foo. Nested classes are included here and
                    // dropped by the @Mixin check.
                    String name = "dev.astra.rifle.mixin." + root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replace(".class", "");
                    if (annotation(annotations(node(name).visibleAnnotations, node(name).invisibleAnnotations), "Mixin") != null) built.add(name);
                }
            }
        }
        // Sorted, so the report of unlisted classes comes out in a stable order.
        return built;
    }

    private static void check(boolean ok, String mixin, String what, ClassNode target) {
        if (!ok) PROBLEMS.add(mixin.substring(mixin.lastIndexOf('.') + 1) + ": " + what + (target == null ? " is missing" : " not found in " + target.name));
    }

    private static String memberName(AnnotationNode annotation, String method, String... prefixes) {
        // A non-empty annotation value wins; otherwise the first matching prefix is cut and the
        // next letter lowered: "isAlive" gives "alive" and "invokeTick" gives "tick". A bare
        // prefix such as "get" is kept whole.
        if (value(annotation, "value") instanceof String name && !name.isEmpty()) return name;
        for (String prefix : prefixes)
            if (method.startsWith(prefix) && method.length() > prefix.length())
                return Character.toLowerCase(method.charAt(prefix.length())) + method.substring(prefix.length() + 1);
        return method;
    }

    private static boolean inHierarchy(ClassNode node, Predicate<ClassNode> has) {
        // Reaching null ends the walk, both past java/lang/Object and at any class not on the
        // classpath.
        if (node == null) return false;
        // The class itself is tested first, then its superclasses, then its interfaces and theirs.
        if (has.test(node) || inHierarchy(node(node.superName), has)) return true;
        return node.interfaces.stream().anyMatch(i -> inHierarchy(node(i), has));
    }

    private static FieldNode declaredField(ClassNode node, String name) {
        return node.fields.stream().filter(f -> f.name.equals(name)).findFirst().orElse(null);
    }

    private static MethodNode declaredMethod(ClassNode node, String name, String desc) {
        return node.methods.stream().filter(m -> m.name.equals(name) && m.desc.equals(desc)).findFirst().orElse(null);
    }

    private static boolean isStatic(int access) {
        return (access & Opcodes.ACC_STATIC) != 0;
    }

    @SafeVarargs
    private static List<AnnotationNode> annotations(List<AnnotationNode>... lists) {
        // Joins the given lists in order and skips the null ones, as ASM leaves annotation lists
        // null when empty.
        return Stream.of(lists).filter(l -> l != null).flatMap(List::stream).toList();
    }

    private static <T> List<T> join(List<T> a, List<T> b) {
        return Stream.concat(a.stream(), b.stream()).toList();
    }

    private static AnnotationNode annotation(List<AnnotationNode> annotations, String name) {
        if (annotations == null) return null;
        // Matches the full descriptor, so a name with a subpackage such as "gen/Invoker" must be
        // given with it.
        for (AnnotationNode a : annotations) if (a.desc.equals(MIXIN + name + ";")) return a;
        return null;
    }

    private static Object value(AnnotationNode annotation, String key) {
        if (annotation == null || annotation.values == null) return null;
        // ASM keeps annotation values as one list of alternating name and value, so names sit at
        // even indexes.
        for (int i = 0; i < annotation.values.size(); i += 2) if (annotation.values.get(i).equals(key)) return annotation.values.get(i + 1);
        return null;
    }

    private static ClassNode node(String name) {
        if (name == null) return null;
        // Dotted and internal names share one cache key. SKIP_CODE reads signatures, fields and
        // annotations but no method bodies, which is all these checks need.
        return CLASSES.computeIfAbsent(name.replace('.', '/'), internal -> {
            try (InputStream in = MixinConfigTest.class.getClassLoader().getResourceAsStream(internal + ".class")) {
                if (in == null) return null;
                ClassNode node = new ClassNode();
                new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
                return node;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    private static JsonObject json(String resource) {
        // Resources are read from the test classpath and parsed as UTF-8.
        try (InputStream in = MixinConfigTest.class.getClassLoader().getResourceAsStream(resource)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
