package de.prineza.yas.db.im;

import java.util.Set;

/**
 * Named scope holding symbols, extending scopes and pending symbols, able to write its full name
 * into a caller's builder. NamedTypeReference uses its owner as this type when the owner carries
 * profile bit 8, and otherwise uses the owner's parent scope, to compute a shortest qualified type
 * name.
 */
public interface NamespaceScope extends NamedModelItemOwner     {
    void                buildFullName           (StringBuilder name_builder, boolean global_scope_operator)     ;

    Set<NamespaceScope>    getExtendingScopes      ()                                                              ;
    NamedModelItem         getSymbol               (String symbol_name)                                            ;
    Set<NamedModelItem>    getSymbols              ()                                                              ;
    Set<NamedModelItem>    getPendingSymbols       ()                                                              ;

    void    addSymbol            (NamedModelItem symbol, NamespaceScope owner                                               )       ;
    /**
     * Removal and rename calls both take a search start item and scope along with the names
     * involved.
     */
    void    removeSymbol         (NamedModelItem symbol, String proposed_symbol_name, NamedModelItem search_start, NamespaceScope search_start_scope)       ;
    void    symbolNameChanged    (NamedModelItem symbol, String old_name, String new_name, NamedModelItem search_start, NamespaceScope search_start_scope)  ;
}
