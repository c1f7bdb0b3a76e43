/*
 * Model item that creates namespaces and looks them up or lists them, either by a general name or
 * among the namespaces it owns.
 */
package de.prineza.yas.db.im;

import java.util.Set;

public interface NamespaceOwner extends ModelItem, NamedModelItemOwner {
    Namespace           createNamespace     (String local_name) ;
    Namespace           getNamespace        (String ob_name)    ;
    Namespace           getOwnedNamespace   (String owned_name) ;
    Set<Namespace>      getOwnedNamespaces  ()                  ;
}
