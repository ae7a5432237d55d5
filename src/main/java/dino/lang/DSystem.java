/*
 * Declares a final class that code outside it can neither instantiate nor extend.
 */
package dino.lang;

public final class DSystem{

/**
 * Being private, this is the only constructor and blocks outside instantiation.
 */
private DSystem(){}

protected void finalize(){
}

}
