/*
 * Stand-in for Apollo's GraphQLCall as the AppSync client returns it (the AppSync client runtime
 * is not served). enqueue posts {query, variables} to the GraphQL URL on a background thread,
 * maps the JSON answer through the operation's own ResponseFieldMapper and reports to the
 * callback on that thread: onResponse for an answer, onFailure for an HTTP, I/O or JSON error.
 */
package com.apollographql.apollo;

import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers;
import com.apollographql.apollo.api.Error;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ScalarType;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.exception.ApolloException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class GraphQLCall<T> {
  private final Operation<Operation.Data, T, ?> operation;
  private final String serverUrl;
  private final String apiKey;

  @SuppressWarnings("unchecked")
  public GraphQLCall(Operation<?, T, ?> operation, String serverUrl, String apiKey) {
    this.operation = (Operation<Operation.Data, T, ?>) operation;
    this.serverUrl = serverUrl;
    this.apiKey = apiKey;
  }

  /** The stand-in has no cache: every fetcher asks the network. */
  public GraphQLCall<T> responseFetcher(AppSyncResponseFetchers fetcher) {
    return this;
  }

  public void enqueue(final Callback<T> callback) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        Response<T> response;
        try {
          response = execute();
        } catch (IOException | JSONException | RuntimeException e) {
          callback.onFailure(new ApolloException("Failed to execute " + operation.name().name(), e));
          return;
        }
        callback.onResponse(response);
      }
    }, "AppSyncCall").start();
  }

  private Response<T> execute() throws IOException, JSONException {
    JSONObject request = new JSONObject();
    request.put("query", operation.queryDocument());
    request.put("variables", write(operation.variables().marshaller()));
    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
    connection.setRequestMethod("POST");
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
    if (apiKey != null) {
      connection.setRequestProperty("x-api-key", apiKey);
    }
    try (OutputStream out = connection.getOutputStream()) {
      out.write(request.toString().getBytes(StandardCharsets.UTF_8));
    }
    // Only status 200 counts as an answer in this stub, and any other status reaches onFailure as
    // a plain ApolloException around an IOException, unlike Apollo, which parses every 2xx answer
    // and reports other statuses as ApolloHttpException.
    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
      throw new IOException("HTTP " + connection.getResponseCode());
    }
    String body;
    try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
      body = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
    }
    JSONObject answer = new JSONObject(body);
    List<Error> errors = new ArrayList<>();
    JSONArray errorArray = answer.optJSONArray("errors");
    for (int i = 0; errorArray != null && i < errorArray.length(); i++) {
      // Only each error's message is kept, with null locations and attributes, unlike Apollo,
      // which parses an error's locations and other fields too.
      errors.add(new Error(errorArray.getJSONObject(i).optString("message"), null, null));
    }
    JSONObject data = answer.optJSONObject("data");
    Response.Builder<T> builder = Response.builder(operation);
    return builder
        .data(data == null ? null : operation.wrapData(operation.responseFieldMapper().map(new JsonReader(data))))
        .errors(errors)
        .build();
  }

  /** Turns an input marshaller into the JSON object of its fields. */
  private static JSONObject write(InputFieldMarshaller marshaller) throws IOException {
    final JSONObject json = new JSONObject();
    marshaller.marshal(new InputFieldWriter() {
      private void put(String name, Object value) throws IOException {
        try {
          json.put(name, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
          throw new IOException(e);
        }
      }

      @Override public void writeString(String name, String value) throws IOException { put(name, value); }
      @Override public void writeInt(String name, Integer value) throws IOException { put(name, value); }
      @Override public void writeLong(String name, Long value) throws IOException { put(name, value); }
      @Override public void writeDouble(String name, Double value) throws IOException { put(name, value); }
      @Override public void writeBoolean(String name, Boolean value) throws IOException { put(name, value); }

      @Override
      public void writeObject(String name, InputFieldMarshaller value) throws IOException {
        put(name, value == null ? null : write(value));
      }

      // Custom scalars and lists cannot be sent as variables in this stub because both writers
      // throw, unlike Apollo, which serializes them.
      @Override
      public void writeCustom(String name, ScalarType scalarType, Object value) {
        throw new UnsupportedOperationException();
      }

      @Override
      public void writeList(String name, ListWriter listWriter) {
        throw new UnsupportedOperationException();
      }
    });
    return json;
  }

  /** Reads the fields of one JSON object by their response names; a missing field reads null. */
  private static final class JsonReader implements ResponseReader {
    private final JSONObject json;

    JsonReader(JSONObject json) {
      this.json = json;
    }

    private Object value(ResponseField field) {
      Object value = json.opt(field.responseName());
      return value == JSONObject.NULL ? null : value;
    }

    @Override
    public String readString(ResponseField field) {
      return (String) value(field);
    }

    @Override
    public Integer readInt(ResponseField field) {
      Object value = value(field);
      return value == null ? null : ((Number) value).intValue();
    }

    @Override
    public Long readLong(ResponseField field) {
      Object value = value(field);
      return value == null ? null : ((Number) value).longValue();
    }

    @Override
    public Double readDouble(ResponseField field) {
      Object value = value(field);
      return value == null ? null : ((Number) value).doubleValue();
    }

    @Override
    public Boolean readBoolean(ResponseField field) {
      return (Boolean) value(field);
    }

    @Override
    public <O> O readObject(ResponseField field, ObjectReader<O> objectReader) {
      Object value = value(field);
      return value == null ? null : objectReader.read(new JsonReader((JSONObject) value));
    }

    @Override
    public <O> List<O> readList(ResponseField field, ListReader<O> listReader) {
      JSONArray array = (JSONArray) value(field);
      if (array == null) {
        return null;
      }
      List<O> list = new ArrayList<>();
      for (int i = 0; i < array.length(); i++) {
        final Object item = array.opt(i);
        list.add(item == JSONObject.NULL ? null : listReader.read(new ListItemReader() {
          @Override public String readString() { return (String) item; }
          @Override public Integer readInt() { return ((Number) item).intValue(); }
          @Override public Long readLong() { return ((Number) item).longValue(); }
          @Override public Double readDouble() { return ((Number) item).doubleValue(); }
          @Override public Boolean readBoolean() { return (Boolean) item; }

          @Override
          public <C> C readCustomType(ScalarType scalarType) {
            throw new UnsupportedOperationException();
          }

          @Override
          public <I> I readObject(ObjectReader<I> objectReader) {
            return objectReader.read(new JsonReader((JSONObject) item));
          }

          // A list nested inside a list throws here, unlike Apollo, which reads it.
          @Override
          public <I> List<I> readList(ListReader<I> listReader) {
            throw new UnsupportedOperationException();
          }
        }));
      }
      return list;
    }

    /**
     * Custom scalar fields and conditional fragments throw when read in this stub, unlike Apollo,
     * which reads them.
     */
    @Override
    public <C> C readCustomType(ResponseField.CustomTypeField field) {
      throw new UnsupportedOperationException();
    }

    @Override
    public <C> C readConditional(ResponseField field, ConditionalTypeReader<C> conditionalTypeReader) {
      throw new UnsupportedOperationException();
    }
  }

  public abstract static class Callback<T> {
    public abstract void onResponse(Response<T> response);

    public abstract void onFailure(ApolloException e);
  }
}
