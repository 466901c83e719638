import java.io.*;
import java.nio.file.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/** Copies a jar, rewriting class references org/jetbrains/kotlin/com/intellij/** -> com/intellij/**
 *  (the shaded names of kotlin-compiler-embeddable -> the plain names of kotlin-compiler,
 *  which is what kotlin-maven-plugin runs). Usage: java -cp asm.jar:asm-commons.jar RelocateKae.java in.jar out.jar */
public class RelocateKae {
  static final String FROM = "org/jetbrains/kotlin/com/intellij/", TO = "com/intellij/";
  public static void main(String[] a) throws Exception {
    Remapper r = new Remapper() {
      @Override public String map(String name) { return name.startsWith(FROM) ? TO + name.substring(FROM.length()) : name; }
    };
    Path out = Paths.get(a[1]);
    Files.createDirectories(out.toAbsolutePath().getParent());
    try (ZipInputStream in = new ZipInputStream(Files.newInputStream(Paths.get(a[0])));
         ZipOutputStream zo = new ZipOutputStream(Files.newOutputStream(out))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        byte[] b = in.readAllBytes();
        if (e.getName().endsWith(".class")) {
          ClassReader cr = new ClassReader(b);
          ClassWriter cw = new ClassWriter(0);
          cr.accept(new ClassRemapper(cw, r), 0);
          b = cw.toByteArray();
        }
        zo.putNextEntry(new ZipEntry(e.getName()));
        zo.write(b);
        zo.closeEntry();
      }
    }
  }
}
