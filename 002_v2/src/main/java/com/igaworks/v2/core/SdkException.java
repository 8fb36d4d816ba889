/*
 * Unchecked exception that carries only a message.
 */
package com.igaworks.v2.core;

@SuppressWarnings("All")
class SdkException extends RuntimeException{
    public SdkException(String description){
        super(description);
    }
}
