/*
 * Hands out a fresh BridgeHttpImpl on each get, so callers share no clients or services, and unget
 * closes a bridge handed back.
 */
package io.vellarel.edge.bridge.http;

import io.vellarel.common.bridge.http.api.BridgeHttp;
import io.vellarel.common.bridge.http.api.BridgeHttpFactory;

import org.osgi.service.component.annotations.Component;

/**
 * The program's {@link BridgeHttpFactory}: a new {@link BridgeHttpImpl} per {@link #get()}.
 */
@Component(name = "Bridge.Http.Factory", service = BridgeHttpFactory.class)
public class BridgeHttpFactoryImpl implements BridgeHttpFactory {

	@Override
	public BridgeHttp get() {
		return new BridgeHttpImpl();
	}

	@Override
	public void unget(BridgeHttp bridge) {
		// A bridge of another implementation is left as it is, because only BridgeHttpImpl has
		// close.
		if (bridge instanceof BridgeHttpImpl impl) {
			impl.close();
		}
	}
}
