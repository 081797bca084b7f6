/*
 * Velocity resource loader that treats the requested resource name itself as the template text, so
 * a template can be rendered straight from a string without any file or classpath lookup.
 */
package cn.hutool.extra.template.engine.velocity;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.CharsetUtil;

import java.io.InputStream;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.loader.ResourceLoader;

public class StringResourceLoader extends ResourceLoader
{

	@Override
	public void init(ExtendedProperties configuration) {
		//donothing
	}

	@Override
	public InputStream getResourceStream(String source) throws ResourceNotFoundException {
		// The name passed in is encoded as UTF-8 and returned as the stream.
		return IoUtil.toStream(source, CharsetUtil.CHARSET_UTF_8);
	}

	@Override
	public boolean isSourceModified(Resource resource) {
		// Always false, with a last-modified time of 0, so a string template is never reported as
		// changed.
		return false;
	}

	@Override
	public long getLastModified(Resource resource) {
		return 0;
	}

}
