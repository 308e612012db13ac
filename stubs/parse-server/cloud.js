// Makes two query forms that Parse clients use mean on PostgreSQL what they mean on Parse:
// - `key == value` on an array column means "the array holds value" (the PostgreSQL adapter compares
//   the whole array), so it is rewritten to $all;
// - `key != null` next to another constraint on the same key (the adapter then drops that other
//   constraint) is left out when the other one ($inQuery, $in, $eq) already rules out null.
const ARRAY_COLUMNS = { Synonym: ['synonym'], POI: [] };

for (const [className, arrayColumns] of Object.entries(ARRAY_COLUMNS)) {
  Parse.Cloud.beforeFind(className, (req) => {
    const where = req.query._where;
    for (const column of arrayColumns) {
      const value = where[column];
      if (value !== undefined && (typeof value !== 'object' || value === null)) {
        where[column] = { $all: [value] };
      }
    }
    for (const constraint of Object.values(where)) {
      if (constraint && typeof constraint === 'object' && constraint.$ne === null
          && (constraint.$inQuery || constraint.$in || constraint.$eq !== undefined)) {
        delete constraint.$ne;
      }
    }
  });
}
