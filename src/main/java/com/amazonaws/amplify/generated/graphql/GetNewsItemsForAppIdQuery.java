/*
 * Defines a GraphQL query that fetches one app's news items by app_id and the mapping of its
 * answer into Java objects. A query is made with builder(), app_id(...) and build(), and its
 * Variables object writes app_id when the client sends the request. The Data.Mapper from
 * responseFieldMapper() reads the top-level list and uses GetNewsItemsForAppId.Mapper for each
 * element. Each mapper reads fields by their index in $responseFields, so that array's order and
 * the order of reads must match.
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
 * Query for the news items of one app. The server answers with the fields named in the
 * document; the mapper reads them back by the same names.
 */
public final class GetNewsItemsForAppIdQuery implements Query<GetNewsItemsForAppIdQuery.Data, GetNewsItemsForAppIdQuery.Data, GetNewsItemsForAppIdQuery.Variables> {
  /**
   * The field names asked for here must equal those in GetNewsItemsForAppId.$responseFields, since
   * the mapper looks values up in the answer by those names.
   */
  public static final String OPERATION_DEFINITION = "query GetNewsItemsForAppId($app_id: String!) {\n"
      + "  getNewsItemsForAppId(app_id: $app_id) {\n"
      + "    title\n"
      + "    description\n"
      + "    source\n"
      + "    link\n"
      + "    image_url\n"
      + "    pub_date\n"
      + "  }\n"
      + "}";

  /**
   * One instance for all queries; the name does not change with app_id.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "GetNewsItemsForAppId";
    }
  };

  private final Variables variables;

  /**
   * Package-private, so instances come from Builder.
   */
  GetNewsItemsForAppIdQuery(@Nonnull String app_id) {
    this.variables = new Variables(app_id);
  }

  /**
   * Constant for every instance, regardless of the app_id it carries.
   */
  @Override
  public String operationId() {
    return "8561933826f5eb46a8edf2963049fd0b5c4b9a5c9b43936bd0b9c6d8a84c5f3f";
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
   * Each call gives a new Data.Mapper with a fresh item Mapper inside.
   */
  @Override
  public ResponseFieldMapper<Data> responseFieldMapper() {
    return new Data.Mapper();
  }

  @Override
  public Data wrapData(Data data) {
    // Data is both the raw and the wrapped type, so the value is returned as is.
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
   * build() uses the app_id held at call time; later calls to app_id do not affect queries already
   * built.
   */
  public static final class Builder {
    private String app_id;

    Builder() {
    }

    public Builder app_id(@Nonnull String app_id) {
      this.app_id = app_id;
      return this;
    }

    public GetNewsItemsForAppIdQuery build() {
      return new GetNewsItemsForAppIdQuery(app_id);
    }
  }

  /**
   * Keeps app_id for the life of the query; there is no setter, so the value is fixed once built.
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
          // The key must stay "app_id" to bind the required $app_id variable in
          // OPERATION_DEFINITION.
          writer.writeString("app_id", app_id);
        }
      };
    }
  }

  public static class Data implements Operation.Data {
    /**
     * The optional flag on the list lets the answer send null for the whole list.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forList("getNewsItemsForAppId", "getNewsItemsForAppId", null, true, null)
    };

    final @Nullable List<GetNewsItemsForAppId> getNewsItemsForAppId;

    public Data(@Nullable List<GetNewsItemsForAppId> getNewsItemsForAppId) {
      this.getNewsItemsForAppId = getNewsItemsForAppId;
    }

    /**
     * Null when the server answered null for the list.
     */
    public @Nullable List<GetNewsItemsForAppId> getNewsItemsForAppId() {
      return this.getNewsItemsForAppId;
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
       * Built once per Data.Mapper and shared by all elements of the list.
       */
      final GetNewsItemsForAppId.Mapper getNewsItemsForAppIdFieldMapper = new GetNewsItemsForAppId.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // For each element of the JSON array, the ListReader reads a nested object and the
        // ObjectReader passes its reader to the item mapper, giving one GetNewsItemsForAppId per
        // element.
        final List<GetNewsItemsForAppId> getNewsItemsForAppId = reader.readList($responseFields[0], new ResponseReader.ListReader<GetNewsItemsForAppId>() {
          @Override
          public GetNewsItemsForAppId read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<GetNewsItemsForAppId>() {
              @Override
              public GetNewsItemsForAppId read(ResponseReader reader) {
                return getNewsItemsForAppIdFieldMapper.map(reader);
              }
            });
          }
        });
        return new Data(getNewsItemsForAppId);
      }
    }
  }

  /**
   * One item of the answer. Nullable fields are null when the server left them out or sent null.
   */
  public static class GetNewsItemsForAppId {
    /**
     * Here pub_date is the last entry, index 5, and the only one marked non-optional; Mapper.map
     * reads index 0 as title through index 5 as pub_date, so reordering this array without the
     * reads swaps values.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("title", "title", null, true, null),
      ResponseField.forString("description", "description", null, true, null),
      ResponseField.forString("source", "source", null, true, null),
      ResponseField.forString("link", "link", null, true, null),
      ResponseField.forString("image_url", "image_url", null, true, null),
      ResponseField.forInt("pub_date", "pub_date", null, false, null)
    };

    final @Nullable String title;

    final @Nullable String description;

    final @Nullable String source;

    final @Nullable String link;

    final @Nullable String image_url;

    /**
     * An int, so unlike the string fields it cannot be null.
     */
    final int pub_date;

    public GetNewsItemsForAppId(@Nullable String title, @Nullable String description, @Nullable String source, @Nullable String link, @Nullable String image_url, int pub_date) {
      this.title = title;
      this.description = description;
      this.source = source;
      this.link = link;
      this.image_url = image_url;
      this.pub_date = pub_date;
    }

    public @Nullable String title() {
      return this.title;
    }

    public @Nullable String description() {
      return this.description;
    }

    public @Nullable String source() {
      return this.source;
    }

    public @Nullable String link() {
      return this.link;
    }

    public @Nullable String image_url() {
      return this.image_url;
    }

    public int pub_date() {
      return this.pub_date;
    }

    public static final class Mapper implements ResponseFieldMapper<GetNewsItemsForAppId> {
      @Override
      public GetNewsItemsForAppId map(ResponseReader reader) {
        final String title = reader.readString($responseFields[0]);
        final String description = reader.readString($responseFields[1]);
        final String source = reader.readString($responseFields[2]);
        final String link = reader.readString($responseFields[3]);
        final String image_url = reader.readString($responseFields[4]);
        // readInt gives an Integer that is unboxed into the int, so a null pub_date throws
        // NullPointerException instead of producing an item.
        final int pub_date = reader.readInt($responseFields[5]);
        return new GetNewsItemsForAppId(title, description, source, link, image_url, pub_date);
      }
    }
  }
}
