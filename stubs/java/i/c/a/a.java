// Stand-in (stubs/): Fabric/Crashlytics is discontinued and not served by the registries here. It keeps
// the obfuscated names InitActivity uses; nothing is reported anywhere.
package i.c.a;

/** The Crashlytics kit. */
public final class a {
}
