/*
 * A JUnit rule that, for the length of one test, replaces System.out with a stream that writes
 * each byte both to a buffer and to the console it replaced. before() saves and swaps the stream,
 * and after() puts the saved one back. calls() turns the buffer into the list of native call
 * lines, and clear() empties it so that later checks see only new output.
 */
package avector;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.rules.ExternalResource;

/**
 * Collects the lines that the native game stand-in prints on System.out while a test runs, and
 * still passes them on to the console.
 */
public class NativeCalls extends ExternalResource
{
    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
    private PrintStream original;

    @Override
    protected void before()
    {
        original = System.out;
        // The anonymous stream can capture only an effectively final local, so it gets this copy
        // of the field.
        PrintStream console = original;
        // Autoflush is on, so each println reaches the buffer at once.
        System.setOut(new PrintStream(new java.io.OutputStream()
        {
            @Override
            public void write(int b)
            {
                captured.write(b);
                console.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len)
            {
                captured.write(b, off, len);
                console.write(b, off, len);
            }
        }, true));
    }

    @Override
    protected void after()
    {
        System.setOut(original);
    }

    /** The native calls so far, each as "Class.method(args)". */
    public List<String> calls()
    {
        // Splits on "\n", keeps only lines that start with "native " and strips that prefix. An
        // empty buffer yields one empty string, which the filter drops, so the list is empty.
        return Arrays.stream(new String(captured.toByteArray(), StandardCharsets.UTF_8).split("\n"))
            .filter(line -> line.startsWith("native "))
            .map(line -> line.substring("native ".length()))
            .collect(java.util.stream.Collectors.toList());
    }

    public void assertCalled(String call)
    {
        assertTrue("expected " + call + " in " + calls(), calls().contains(call));
    }

    public void clear()
    {
        // Only the buffer is reset. The replaced System.out stays in place until after().
        captured.reset();
    }
}
