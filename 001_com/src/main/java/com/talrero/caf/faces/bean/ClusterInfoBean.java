/*
 * Exposes the cluster's front-end URLs as strings for page bindings, looking up the cluster
 * provider component afresh on each call and keeping no state of its own.
 */
package com.talrero.caf.faces.bean;

import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;

import java.net.URL;

public class ClusterInfoBean {

    
    public String getFrontEndUrl(){
        IClusterProvider clusterProvider = 
            (IClusterProvider)PortalSystem.getComponentProvider(IClusterProvider.class);
       URL frontEndUrl = clusterProvider.getFrontEndUrl();
       return frontEndUrl.toString();
    }

    
    public String getSecureFrontEndUrl(){
        IClusterProvider clusterProvider = 
            (IClusterProvider)PortalSystem.getComponentProvider(IClusterProvider.class);
       URL frontEndSecureUrl = clusterProvider.getFrontEndSecureUrl();
       // A null secure URL is returned as an empty string, so this binding always yields text even
       // when no secure front end is configured.
       if(frontEndSecureUrl != null)
          return frontEndSecureUrl.toString();
       return "";
    }

}
