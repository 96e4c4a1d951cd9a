/**
 * Exports this package at version 1.0.0 for other OSGi bundles.
 */
@Version("1.0.0")
@Export
package io.vellarel.edge.temperature.jumo;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
