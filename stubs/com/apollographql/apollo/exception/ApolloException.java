/*
 * Stand-in for Apollo's ApolloException (the AppSync client runtime is not served): the failure
 * handed to GraphQLCall.Callback.onFailure.
 */
package com.apollographql.apollo.exception;

public class ApolloException extends Exception {
  public ApolloException(String message, Throwable cause) {
    super(message, cause);
  }
}
