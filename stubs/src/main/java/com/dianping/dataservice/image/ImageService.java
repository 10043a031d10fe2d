// Stand-in for the vendor data-service library: the service that fetches images.
package com.dianping.dataservice.image;

import com.dianping.dataservice.Request;
import com.dianping.dataservice.Response;

/**
 * A fetched image is a Response whose result() is a Bitmap.
 */
public interface ImageService {

    Response execSync(Request req);
}
