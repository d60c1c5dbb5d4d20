/*
 * Asks a GraphQL server for one app's Twitter items by app_id and turns the answer into Java
 * objects. A query comes from builder().app_id(...).build(); its Variables object writes app_id
 * out when the Apollo client sends the query text. The client decodes the answer with the
 * Data.Mapper from responseFieldMapper(), which reads the list and maps each element through
 * GetTwitterItemsForAppId.Mapper. Both mappers read fields by position in $responseFields, so each
 * array has to stay in step with its map method.
 */
package com.amazonaws.amplify.generated.graphql;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Query for the tweets of one app. The server answers with the fields named in the
 * document; the mapper reads them back by the same names.
 */
public final class GetTwitterItemsForAppIdQuery implements Query<GetTwitterItemsForAppIdQuery.Data, GetTwitterItemsForAppIdQuery.Data, GetTwitterItemsForAppIdQuery.Variables> {
  /**
   * These eight field names must match those in GetTwitterItemsForAppId.$responseFields, because
   * values are read from the answer under those names; a field added here only is never read.
   */
  public static final String OPERATION_DEFINITION = "query GetTwitterItemsForAppId($app_id: String!) {\n"
      + "  getTwitterItemsForAppId(app_id: $app_id) {\n"
      + "    created_at\n"
      + "    favorite_count\n"
      + "    retweet_count\n"
      + "    image_url\n"
      + "    avatar\n"
      + "    user\n"
      + "    link\n"
      + "    text\n"
      + "  }\n"
      + "}";

  /**
   * Shared by every instance, as the name is the same whatever app_id is used.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "GetTwitterItemsForAppId";
    }
  };

  private final Variables variables;

  /**
   * Package-private, so instances come from Builder.
   */
  GetTwitterItemsForAppIdQuery(@Nonnull String app_id) {
    this.variables = new Variables(app_id);
  }

  /**
   * Returns one constant for all instances; it does not change with app_id.
   */
  @Override
  public String operationId() {
    return "4a28e0ac9f3347f2defe0e9c72f5f88ecd0f15f59438e43140ef2ca277a95a2c";
  }

  @Override
  public String queryDocument() {
    return OPERATION_DEFINITION;
  }

  @Override
  public Variables variables() {
    return variables;
  }

  /**
   * Each call returns a new Data.Mapper, which makes its own item Mapper.
   */
  @Override
  public ResponseFieldMapper<Data> responseFieldMapper() {
    return new Data.Mapper();
  }

  @Override
  public Data wrapData(Data data) {
    // Data is both the raw and the wrapped result type, so it passes through unchanged.
    return data;
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The last value given to app_id wins, and build() reads it at call time, so one Builder can
   * produce queries for different apps in turn.
   */
  public static final class Builder {
    private String app_id;

    Builder() {
    }

    public Builder app_id(@Nonnull String app_id) {
      this.app_id = app_id;
      return this;
    }

    public GetTwitterItemsForAppIdQuery build() {
      return new GetTwitterItemsForAppIdQuery(app_id);
    }
  }

  /**
   * Holds the only input; it is set once in the constructor and has no setter, so a query's app_id
   * is fixed.
   */
  public static final class Variables extends Operation.Variables {
    private final @Nonnull String app_id;

    Variables(@Nonnull String app_id) {
      this.app_id = app_id;
    }

    /**
     * Writes app_id, the query's only variable.
     */
    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // Written under "app_id", the name the query text declares as $app_id; any other key
          // would leave that required variable unset.
          writer.writeString("app_id", app_id);
        }
      };
    }
  }

  public static class Data implements Operation.Data {
    /**
     * The list is marked optional, so the answer may hold null instead of a list.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forList("getTwitterItemsForAppId", "getTwitterItemsForAppId", null, true, null)
    };

    final @Nullable List<GetTwitterItemsForAppId> getTwitterItemsForAppId;

    public Data(@Nullable List<GetTwitterItemsForAppId> getTwitterItemsForAppId) {
      this.getTwitterItemsForAppId = getTwitterItemsForAppId;
    }

    /**
     * Null when the server answered null for the list.
     */
    public @Nullable List<GetTwitterItemsForAppId> getTwitterItemsForAppId() {
      return this.getTwitterItemsForAppId;
    }

    /**
     * The app keeps no normalized cache, so the data is never written back.
     */
    @Override
    public ResponseFieldMarshaller marshaller() {
      throw new UnsupportedOperationException();
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * Made once per Data.Mapper and reused for every list element.
       */
      final GetTwitterItemsForAppId.Mapper getTwitterItemsForAppIdFieldMapper = new GetTwitterItemsForAppId.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // readList goes through the JSON array; each element is read as a nested object whose
        // reader goes to the item mapper, so the result list has one item per element, in array
        // order.
        final List<GetTwitterItemsForAppId> getTwitterItemsForAppId = reader.readList($responseFields[0], new ResponseReader.ListReader<GetTwitterItemsForAppId>() {
          @Override
          public GetTwitterItemsForAppId read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<GetTwitterItemsForAppId>() {
              @Override
              public GetTwitterItemsForAppId read(ResponseReader reader) {
                return getTwitterItemsForAppIdFieldMapper.map(reader);
              }
            });
          }
        });
        return new Data(getTwitterItemsForAppId);
      }
    }
  }

  /**
   * One item of the answer. Nullable fields are null when the server left them out or sent null.
   */
  public static class GetTwitterItemsForAppId {
    /**
     * created_at is the only entry marked non-optional; Mapper reads index 0 as created_at, 1 and
     * 2 as the counts and 3 to 7 as strings, so this order and those reads must change together.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forInt("created_at", "created_at", null, false, null),
      ResponseField.forInt("favorite_count", "favorite_count", null, true, null),
      ResponseField.forInt("retweet_count", "retweet_count", null, true, null),
      ResponseField.forString("image_url", "image_url", null, true, null),
      ResponseField.forString("avatar", "avatar", null, true, null),
      ResponseField.forString("user", "user", null, true, null),
      ResponseField.forString("link", "link", null, true, null),
      ResponseField.forString("text", "text", null, true, null)
    };

    /**
     * An int, so it has no null state, unlike the Integer counts.
     */
    final int created_at;

    final @Nullable Integer favorite_count;

    final @Nullable Integer retweet_count;

    final @Nullable String image_url;

    final @Nullable String avatar;

    final @Nullable String user;

    final @Nullable String link;

    final @Nullable String text;

    public GetTwitterItemsForAppId(int created_at, @Nullable Integer favorite_count, @Nullable Integer retweet_count, @Nullable String image_url, @Nullable String avatar, @Nullable String user, @Nullable String link, @Nullable String text) {
      this.created_at = created_at;
      this.favorite_count = favorite_count;
      this.retweet_count = retweet_count;
      this.image_url = image_url;
      this.avatar = avatar;
      this.user = user;
      this.link = link;
      this.text = text;
    }

    public int created_at() {
      return this.created_at;
    }

    public @Nullable Integer favorite_count() {
      return this.favorite_count;
    }

    public @Nullable Integer retweet_count() {
      return this.retweet_count;
    }

    public @Nullable String image_url() {
      return this.image_url;
    }

    public @Nullable String avatar() {
      return this.avatar;
    }

    public @Nullable String user() {
      return this.user;
    }

    public @Nullable String link() {
      return this.link;
    }

    public @Nullable String text() {
      return this.text;
    }

    public static final class Mapper implements ResponseFieldMapper<GetTwitterItemsForAppId> {
      @Override
      public GetTwitterItemsForAppId map(ResponseReader reader) {
        // readInt yields an Integer that is unboxed into the int, so a null created_at in the
        // answer throws NullPointerException here.
        final int created_at = reader.readInt($responseFields[0]);
        // Both counts stay Integer, so a missing count is null rather than 0.
        final Integer favorite_count = reader.readInt($responseFields[1]);
        final Integer retweet_count = reader.readInt($responseFields[2]);
        final String image_url = reader.readString($responseFields[3]);
        final String avatar = reader.readString($responseFields[4]);
        final String user = reader.readString($responseFields[5]);
        final String link = reader.readString($responseFields[6]);
        final String text = reader.readString($responseFields[7]);
        return new GetTwitterItemsForAppId(created_at, favorite_count, retweet_count, image_url, avatar, user, link, text);
      }
    }
  }
}
