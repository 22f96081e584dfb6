// Stand-in for the client's image access: descriptors from bundles, images cached in JFace's registry.
package de.vw.exam.client.utilities.util.image;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.graphics.Image;

public final class ImageHelper {
	private ImageHelper() {
	}

	/** null when the bundle or file is missing */
	public static ImageDescriptor getImageDescriptor(ExamImageDescriptor d) {
		return ResourceLocator.imageDescriptorFromBundle(d.getPluginId(), d.getPath()).orElse(null);
	}

	/** Call on the UI thread; null when the image is missing. */
	public static Image getImage(ExamImageDescriptor d) {
		ImageRegistry reg = JFaceResources.getImageRegistry();
		String key = d.getPluginId() + "/" + d.getPath();
		if (reg.getDescriptor(key) == null) {
			ImageDescriptor desc = getImageDescriptor(d);
			if (desc == null) {
				return null;
			}
			reg.put(key, desc);
		}
		return reg.get(key);
	}
}
