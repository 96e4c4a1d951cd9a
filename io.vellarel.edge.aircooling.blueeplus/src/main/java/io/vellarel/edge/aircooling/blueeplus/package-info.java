/**
 * Exports this package to other OSGi bundles at package version 1.0.0.
 */
@Version("1.0.0")
@Export
package io.vellarel.edge.aircooling.blueeplus;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
