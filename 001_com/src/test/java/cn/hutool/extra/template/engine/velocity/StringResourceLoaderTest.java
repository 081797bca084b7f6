/*
 * Checks that a Velocity engine whose only resource loader is StringResourceLoader treats the name
 * given to getTemplate as the template text, and renders a context variable into it.
 */
package cn.hutool.extra.template.engine.velocity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringWriter;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.junit.jupiter.api.Test;

class StringResourceLoaderTest {

    @Test
    void templateNameIsTheTemplateText() {
        VelocityEngine engine = new VelocityEngine();
        // Logging goes to NullLogChute so the test prints nothing; only the string loader is
        // registered, so every template name resolves through it.
        engine.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogChute");
        engine.setProperty("resource.loader", "string");
        engine.setProperty("string.resource.loader.class", StringResourceLoader.class.getName());
        engine.init();
        VelocityContext context = new VelocityContext();
        context.put("name", "世界");
        StringWriter writer = new StringWriter();
        // The template name is the body itself, and with $name bound above the merge yields the
        // asserted "Hello 世界".
        engine.getTemplate("Hello $name", "UTF-8").merge(context, writer);
        assertEquals("Hello 世界", writer.toString());
    }
}
